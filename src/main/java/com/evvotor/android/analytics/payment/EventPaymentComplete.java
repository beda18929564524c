package com.evvotor.android.analytics.payment;

import com.evvotor.android.analytics.StatEvent;

/**
 * Возникает, когда платеж успешно проведен
 */
public class EventPaymentComplete extends StatEvent {

    private final static String TYPE = "payment_complete";
    private final static int    LEVEL = 1;

    class Params
    {
        /**
         * Written fully qualified because the enclosing inner Params hides the package class of
         * the same name.
         */
        private final com.evvotor.android.analytics.payment.Params params;

        public Params(String client_app, String server_method, String sum, String currency)
        {
            params = new com.evvotor.android.analytics.payment.Params(client_app, server_method, sum, currency);
        }
    }

    private final Params params;

    /**
     * Конструктор события успешной оплаты
     * @param client_app Способ оплаты, выбранный на клиенте
     * @param server_method Способ оплаты на стороне сервера
     * @param sum Сумма платежа
     * @param currency Валюта платежа
     */
    public EventPaymentComplete(String client_app, String server_method, String sum, String currency)
    {
        // Takes the same four arguments as EventPaymentAttempt, so both events carry identical
        // payment fields.
        super(TYPE, LEVEL);
        this.params = new Params(client_app, server_method, sum, currency);
    }

}
