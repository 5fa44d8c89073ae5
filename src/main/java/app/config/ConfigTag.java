/*
 * Source-only annotation that pairs a type with a key; it can only appear nested inside
 * ConfigTags.
 */
package app.config;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.SOURCE)
@Target({})
public @interface ConfigTag {
    String type();
    String key();
}
