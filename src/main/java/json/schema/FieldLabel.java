/*
 * A plain enum with no values attached, unlike FieldType.
 */
package json.schema;

/** The first word of a schema key: a field's label, or MESSAGE for a nested message definition. */
public enum FieldLabel {
    REQUIRED, OPTIONAL, REPEATED, MESSAGE
}
