package app.promo;

import app.protocol.Envelope;
import mf.a_2;

public class UpdateResponse extends Envelope<UpdateResponse.UpdateInfo> {
    public static class UpdateInfo {
        @a_2("")
        public String category; // 分类
        @a_2("")
        public String title; // 标题
        @a_2("")
        public String summary; // 摘要
        @a_2("")
        public String headline;
        @a_2("")
        public SettingsResponse.SettingsData settings; // 配置
        @a_2("")
        public String detail; // 详情
        @a_2("")
        public float rating; // 评分
        @a_2("")
        public String shareUrl; // 分享链接
        @a_2("")
        public int startTime; // 开始时间
        @a_2("")
        public int endTime; // 结束时间
        @a_2("")
        public int sortOrder; // 排序
        @a_2("")
        public boolean success;
        @a_2("")
        public String tag; // 标签
        @a_2("")
        public int minCount;
        @a_2("")
        public int maxCount;
        @a_2("")
        public int viewCount;
        @a_2("")
        public int clickCount;
        @a_2("")
        public String coverUrl; // 封面链接
        @a_2("")
        public String brief; // 简述
        @a_2("")
        public PackageInfo2 meta; // 包信息 
        @a_2("")
        public Object extraA; // 参数A
        @a_2("")
        public Object extraB; // 参数B
        @a_2("")
        public Object extraC; // 参数C 
        @a_2("")
        public PromoData.PromoConfig config = null; // 促销配置
        @a_2("")
        public FileInfo info; // 文件信息
        @a_2("")
        public String mediaUrl;
        @a_2("")
        public String fallbackUrl = null; // 备用链接
    }

    public static class FileInfo {
        @a_2("")
        public boolean enabled; // 是否可用
        @a_2("")
        public String channel; // 渠道
        @a_2("")
        public String platform; // 平台
        @a_2("")
        public boolean forced;
        @a_2("")
        public boolean mandatory;
        @a_2("")
        public String ver; // 版本号
        @a_2("")
        public String md5; // 文件MD5
        @a_2("")
        public String url; // 链接
    }

    public static class PackageInfo2 {
        @a_2("")
        public String path; // 路径
        @a_2("")
        public String zip; // 文件名
        @a_2("")
        public int width; // 宽度
        @a_2("")
        public int height; // 高度
    }
}
