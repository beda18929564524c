/*
 * Builds the analytics event for a button press. The constructor hands the fixed type
 * "button_action" and level 1 to StatEvent and wraps the caller's id in Params, which getButton
 * reads back. When Gson writes the event, params becomes a nested object with a single button key
 * beside type and level.
 */
package com.evvotor.android.analytics;

/**
 * The user pressed a button. The button id is one of ButtonIds, often prefixed with the screen's
 * class name.
 */
public class EventButtonAction extends StatEvent {

    private final static String TYPE = "button_action";
    private final static int    LEVEL = 1;

    /**
     * Callers pass a constant's toString(), which is its name, e.g. "ACTIVATE_ACTION". The
     * constructor accepts any string, so a prefixed id is stored as given.
     */
    public enum ButtonIds {
        ACTIVATE_ACTION,
        ACTIVITY_BACK_PRESSED,
        AUTHENTICATION_ADD_EMAIL,
        AUTHENTICATION_ADD_PHONE,
        AUTHENTICATION_CHANGE_EMAIL,
        AUTHENTICATION_CHANGE_PASSWORD,
        AUTHENTICATION_CHANGE_PHONE,
        CANCEL_UID_REGISTRATION,
        CARD_CLICKED,
        CONTACT_NEMO,
        CONTINUE_UID_REGISTRATION,
        DETAIL_SELECT_PROGRAM,
        DETAIL_SET_TO_RECORD,
        DETAIL_UNSET_FROM_RECORD,
        DETAIL_WATCH_CONTENT,
        EDIT_RECORDED,
        FILTER_POPUP,
        GO_TO_PACKAGES,
        LOGIN,
        LOGIN_FORGOT_PASS,
        LOGIN_UID_REGISTRATION,
        MENU_ITEM_SELECTED,
        MENU_OPEN,
        OFFER_ACCEPTED,
        OFFER_NOT_ACCEPTED,
        PACKAGES_BUY_PACKAGE,
        PACKAGES_DETAIL_INFO,
        PACKAGES_DIALOG_ADD_EMAIL,
        PACKAGES_DIALOG_ADD_PHONE,
        PACKAGES_DIALOG_CANCEL_ADD_LOGIN,
        RECOMMENDED_OPEN_CARD,
        REGISTRATION,
        REGISTRATION_TRY_WITHOUT_REGISTRATION_NO,
        REGISTRATION_TRY_WITHOUT_REGISTRATION_YES,
        SEARCH,
        SEARCH_OPEN_RESULT_DETAIL,
        SELECT_CHANNEL,
        SELECT_PROGRAM,
        SELECT_RECORDED,
        SELECT_TAB,
        SEND_CODE,
        SET_CATEGORY,
        SHOW_OFFER,
        UNSELECT_RECORDED
    }

    /**
     * The field name button is the JSON key Gson writes inside params.
     */
    class Params
    {
        private final String button;

        public Params(String button)
        {
            this.button = button;
        }
    }

    /**
     * Set once in the constructor and never null, though the button string inside it may be.
     */
    private final Params params;

    public EventButtonAction(String button)
    {
        super(TYPE, LEVEL);
        this.params = new Params(button);
    }

    public String getButton()
    {
        return params.button;
    }
}
