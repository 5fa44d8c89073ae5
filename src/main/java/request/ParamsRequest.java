/*
 * Plain data holder with public mutable fields for an event report and no behavior.
 */
package request;

import java.util.Map;

/**
 * A legacy server request that reports an event: code, parameters and action.
 */
public class ParamsRequest {

    public int code;

    public Map<String, String> params;

    public String action;
}
