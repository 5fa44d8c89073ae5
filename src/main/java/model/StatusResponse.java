/*
 * Two public fields and no logic, read after parsing.
 */
package model;

/**
 * The legacy server's answer to a report: code (0 = done) and message.
 */
public class StatusResponse {

    public long code;

    public String message;
}
