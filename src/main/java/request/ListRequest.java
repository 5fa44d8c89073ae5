/*
 * Plain data holder whose only content is a public, mutable list of string keys.
 */
package request;

import java.util.List;

/**
 * A legacy server request for a list: the keys asked for.
 */
public class ListRequest {

    public List<String> keys;
}
