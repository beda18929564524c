package com.evvotor.android.profile;

import com.evvotor.android.api.models.UserInfo;

/**
 * Callbacks PresenterProfileImpl invokes on the profile screen.
 */
public interface ViewProfile {

    void updateUserInfo(UserInfo userInfo);

    void showError(Throwable error);

    void toExitProfileActivity();

    void toChangeLoginActivity(PresenterProfile.TypeProfileActivity type);
}
