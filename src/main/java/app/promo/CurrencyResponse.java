/*
 * Single-currency response whose payload inherits every CurrencyItem field unchanged.
 */
package app.promo;

import app.protocol.Envelope;

public class CurrencyResponse extends Envelope<CurrencyResponse.CurrencyInfo> {
    public static class CurrencyInfo extends CurrencyListResponse.CurrencyItem {
    }
}
