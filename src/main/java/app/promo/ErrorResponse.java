package app.promo;

import app.protocol.Envelope;
import mf.a_2;

public class ErrorResponse extends Envelope<ErrorResponse.ErrorDetail> {
    public static class ErrorDetail {
        @a_2("")
        public String message;
    }
}
