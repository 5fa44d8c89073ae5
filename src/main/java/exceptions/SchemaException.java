/*
 * A checked exception carrying only a message, so callers must catch or declare it.
 */
package exceptions;

/** Thrown when data does not fit the schema it is encoded or decoded with. */
public class SchemaException extends Exception {

    public SchemaException(String message) {
        super(message);
    }
}
