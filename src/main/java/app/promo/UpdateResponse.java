/*
 * Models an update or content entry. UpdateInfo gathers display text, timing and counters, a
 * SettingsData block, a PromoConfig, and a FileInfo describing a downloadable file. It also holds
 * a PackageInfo with a path, a zip name and a size, plus media and fallback links. Its nested
 * types come from SettingsResponse and PromoData, so changes there also change the shape parsed
 * here.
 */
package app.promo;

import app.protocol.Envelope;
import mf.SerializedName;

public class UpdateResponse extends Envelope<UpdateResponse.UpdateInfo> {
    public static class UpdateInfo {
        @SerializedName("")
        public String category; // 分类
        @SerializedName("")
        public String title; // 标题
        @SerializedName("")
        public String summary; // 摘要
        @SerializedName("")
        public String headline;
        @SerializedName("")
        public SettingsResponse.SettingsData settings; // 配置
        @SerializedName("")
        public String detail; // 详情
        @SerializedName("")
        public float rating; // 评分
        @SerializedName("")
        public String shareUrl; // 分享链接
        @SerializedName("")
        public int startTime; // 开始时间
        @SerializedName("")
        public int endTime; // 结束时间
        @SerializedName("")
        public int sortOrder; // 排序
        @SerializedName("")
        public boolean success;
        @SerializedName("")
        public String tag; // 标签
        @SerializedName("")
        public int minCount;
        @SerializedName("")
        public int maxCount;
        @SerializedName("")
        public int viewCount;
        @SerializedName("")
        public int clickCount;
        @SerializedName("")
        public String coverUrl; // 封面链接
        @SerializedName("")
        public String brief; // 简述
        @SerializedName("")
        public PackageInfo meta; // 包信息 
        /**
         * These fields are typed as Object, so their runtime type depends on how the deserializer
         * maps the raw field.
         */
        @SerializedName("")
        public Object extraA; // 参数A
        @SerializedName("")
        public Object extraB; // 参数B
        @SerializedName("")
        public Object extraC; // 参数C 
        /**
         * Starts as null, and PromoConfig.merge reads its argument directly, so check this config
         * for null before passing it in as other.
         */
        @SerializedName("")
        public PromoData.PromoConfig config = null; // 促销配置
        @SerializedName("")
        public FileInfo info; // 文件信息
        @SerializedName("")
        public String mediaUrl;
        @SerializedName("")
        public String fallbackUrl = null; // 备用链接
    }

    /**
     * Download descriptor with enabled, forced and mandatory flags, channel, platform and version
     * strings, and an MD5 and URL for the file.
     */
    public static class FileInfo {
        @SerializedName("")
        public boolean enabled; // 是否可用
        @SerializedName("")
        public String channel; // 渠道
        @SerializedName("")
        public String platform; // 平台
        @SerializedName("")
        public boolean forced;
        @SerializedName("")
        public boolean mandatory;
        @SerializedName("")
        public String ver; // 版本号
        @SerializedName("")
        public String md5; // 文件MD5
        @SerializedName("")
        public String url; // 链接
    }

    /**
     * Package location given as a path and a zip name, with an integer width and height.
     */
    public static class PackageInfo {
        @SerializedName("")
        public String path; // 路径
        @SerializedName("")
        public String zip; // 文件名
        @SerializedName("")
        public int width; // 宽度
        @SerializedName("")
        public int height; // 高度
    }
}
