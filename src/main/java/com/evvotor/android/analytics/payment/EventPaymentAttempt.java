package com.evvotor.android.analytics.payment;

import com.evvotor.android.analytics.StatEvent;

/**
 * Попытка оплаты в приложении
 */
public class EventPaymentAttempt extends StatEvent {

    private final static String TYPE = "payment_attempt";
    private final static int    LEVEL = 1;

    class Params
    {
        /**
         * The fully qualified name is needed because this inner class, also named Params, shadows
         * the package-level Params.
         */
        private final com.evvotor.android.analytics.payment.Params params;

        /**
         * sum stays a String and is never parsed or checked as a number, and currency is not
         * checked either.
         */
        public Params(String client_app, String server_method, String sum, String currency)
        {
            params = new com.evvotor.android.analytics.payment.Params(client_app, server_method, sum, currency);
        }
    }

    private final Params params;

    /**
     * Конструктор события попытки оплаты
     * @param client_app Способ оплаты, выбранный на клиенте
     * @param server_method Способ оплаты на стороне сервера
     * @param sum Сумма платежа
     * @param currency Валюта платежа
     */
    public EventPaymentAttempt(String client_app, String server_method, String sum, String currency)
    {
        super(TYPE, LEVEL);
        this.params = new Params(client_app, server_method, sum, currency);
    }
}
