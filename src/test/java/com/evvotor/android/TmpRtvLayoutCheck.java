package com.evvotor.android;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import com.evvotor.android.main.ViewCardMain;
import com.evvotor.android.packages.ViewCardPackageChannel;
import com.evvotor.tv.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class TmpRtvLayoutCheck {
    @Test
    public void inflate() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        a.setTheme(R.style.Nemo_TV);
        LayoutInflater inf = LayoutInflater.from(a);
        FrameLayout parent = new FrameLayout(a);
        int[] ls = {R.layout.activity_launch, R.layout.tv_activity_login_registration, R.layout.tv_activity_offer,
            R.layout.tv_activity_profile, R.layout.tv_activity_support, R.layout.tv_presenter_settings_layout,
            R.layout.tv_aspect_ratio_controller, R.layout.tv_program_list_item, R.layout.tv_country_code_item,
            R.layout.tv_country_code_item_drop_down, R.layout.tv_activity_detail, R.layout.tv_activity_recommended};
        for (int l : ls) assertNotNull(inf.inflate(l, parent, false));
        ViewCardMain c = new ViewCardMain(a);
        assertNotNull(c.getMainImageView()); assertNotNull(c.getPlayerContainer()); assertNotNull(c.getLockImageViewGroup());
        assertNotNull(c.findViewById(R.id.info_field)); assertNotNull(c.findViewById(R.id.content_text));
        c.setTitleText("t"); assertEquals("t", c.getTitleText().toString());
        c.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        System.out.println("card " + c.getMeasuredWidth() + "x" + c.getMeasuredHeight() + " children " + c.getChildCount());
        ViewCardPackageChannel p = new ViewCardPackageChannel(a);
        p.setChannelNameText("x"); assertNotNull(p.getChannelIconImageView());
    }
}
