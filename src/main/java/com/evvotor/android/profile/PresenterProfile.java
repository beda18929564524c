/*
 * Contract the profile view calls: the account load, the pause and resume hooks around it, and the
 * two taps, with TypeProfileActivity naming the screen to open.
 */
package com.evvotor.android.profile;

public interface PresenterProfile {
    void loadUserInfo();
    void onPause();
    void onResume();
    void OnExitClicked();
    void OnChangeLoginClicked(TypeProfileActivity type);

    enum TypeProfileActivity {
        ADD_PHONE(0),
        ADD_EMAIL(1),
        CHANGE_PHONE(2),
        CHANGE_EMAIL(3),
        CHANGE_PASSWORD(4),
        ADD_PHONE_FIRST(5),
        ADD_EMAIL_FIRST(6);

        private int id;

        TypeProfileActivity(int _id){id = _id;}

        public int getId(){
            return id;
        }
    }
}
