package com.evvotor.android.analytics.payment;

import com.evvotor.android.analytics.StatEvent;

/**
 * Возникает, когда платеж не проведен или произошла ошибка оплаты
 */
public class EventPaymentFailure extends StatEvent {

    private final static String TYPE = "payment_failure";
    private final static int    LEVEL = 1;

    class Params
    {
        private final com.evvotor.android.analytics.payment.Params params;
        /**
         * message sits beside the shared payment fields, not inside them, so the shared Params
         * class keeps only four fields.
         */
        private final String   message;

        /**
         * message is the one argument the other payment events lack. Like the rest, it is stored
         * without any check.
         */
        public Params(String client_app, String server_method, String sum, String currency, String message)
        {
            params = new com.evvotor.android.analytics.payment.Params(client_app, server_method, sum, currency);
            this.message = message;
        }
    }

    private final Params params;

    /**
     * Конструктор события неудачной оплаты
     * @param client_app Способ оплаты, выбранный на клиенте
     * @param server_method Способ оплаты на стороне сервера
     * @param sum Сумма платежа
     * @param currency Валюта платежа
     * @param message Сообщение о неудачной или отмененной оплате
     */
    public EventPaymentFailure(String client_app, String server_method, String sum, String currency, String message)
    {
        super(TYPE, LEVEL);
        this.params = new Params(client_app, server_method, sum, currency, message);
    }

}
