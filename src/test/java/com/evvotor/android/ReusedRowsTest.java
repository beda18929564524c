/*
 * Checks that each of four rows (the phone channel row, the TV channel card, the phone programme
 * row and the TV programme card) does not end up showing a PicassoDrawable when it is bound to an
 * item with a logo and then, at once, to a copy without one. withoutLogo makes that copy through a
 * Gson round trip. rebind does the two binds and then runs the main looper for about 1.5 seconds
 * of real time before checking the image view. The test fetches one channel and its first
 * programme from the server and drives each adapter or presenter through rebind. Phone and TV
 * parents get separate themed contexts.
 */
package com.evvotor.android;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.ContextThemeWrapper;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.leanback.widget.ImageCardView;
import androidx.leanback.widget.Presenter;
import androidx.recyclerview.widget.RecyclerView;

import com.evvotor.android.api.NemoApi;
import com.evvotor.android.api.models.Channel;
import com.evvotor.android.api.models.Program;
import com.evvotor.android.launch.Flow;
import com.evvotor.android.packages.PhoneAdapterChannelsList;
import com.evvotor.android.packages.PresenterCardPackageChannel;
import com.evvotor.android.packages.ViewCardPackageChannel;
import com.evvotor.android.program.PhoneAdapterProgramList;
import com.evvotor.android.program.PresenterCardProgram;
import com.evvotor.tv.R;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;

import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The package and guide lists, phone and TV, reuse a row for an item without a logo while the
 * logo of the item it showed before is still loading from the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class ReusedRowsTest {

    /** The same item without its logo, as the server may send it. */
    private static <T> T withoutLogo(T item) {
        // Serialising and parsing back gives a new object, so clearing logo_list on it leaves the
        // original item's logo intact for the first bind; item.getClass() makes the copy the same
        // runtime type.
        T copy = new Gson().fromJson(new Gson().toJson(item), (Class<T>) item.getClass());
        // Anything that is not a Channel is cast to Program, so only these two types can be
        // passed.
        if (copy instanceof Channel) {
            ((Channel) copy).logo_list = null;
        } else {
            ((Program) copy).logo_list = null;
        }
        return copy;
    }

    /** Binds the row to an item with a logo and at once to one without; the first logo must not land. */
    private static void rebind(ImageView icon, Runnable withLogo, Runnable without) {
        withLogo.run();
        without.run();
        // The deadline is real time rather than looper time, because the logo load runs off the
        // main thread and needs real time to answer; each pass advances the paused main looper 250
        // ms, and the lambda returns true only once 1500 ms have passed.
        long end = System.currentTimeMillis() + 1500;
        Flow.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            return System.currentTimeMillis() > end;
        });
        // A null drawable or a drawable of any other class passes; only a PicassoDrawable, the
        // sign that the first item's logo load landed, fails the check.
        Drawable shown = icon.getDrawable();
        assertNotEquals("PicassoDrawable", shown == null ? null : shown.getClass().getSimpleName());
    }

    @Test
    public void aReusedRowDropsTheLogoOfTheItemItShowedBefore() {
        // A fresh random uid gives each run its own account, because StandIn starts the server
        // only once per class loader and it keeps earlier accounts.
        StandIn.start();
        Flow.signIn(UUID.randomUUID().toString(), NemoApi.AUTH_TYPE_UID, "");
        // The first channel returned and its first programme are the items that have logos.
        Channel channel = Flow.get(App.nemoApi.getEpg(0, 1, new int[]{1})).get(0);
        Program program = channel.program_list.get(0);
        Context app = RuntimeEnvironment.getApplication();
        FrameLayout phone = new FrameLayout(new ContextThemeWrapper(app, R.style.Nemo));
        FrameLayout tv = new FrameLayout(new ContextThemeWrapper(app, R.style.Nemo_TV));

        // The channels of a package on the phone, and on TV.
        PhoneAdapterChannelsList channels = new PhoneAdapterChannelsList(app, Arrays.asList(channel, withoutLogo(channel)));
        // One holder is bound twice, first at position 0 (the channel with its logo) and then at
        // position 1 (the copy without it), as a recycled row would be.
        RecyclerView.ViewHolder row = channels.onCreateViewHolder(phone, 0);
        rebind(row.itemView.findViewById(R.id.phone_package_detail_channel_icon),
                () -> channels.onBindViewHolder((PhoneAdapterChannelsList.ProgramViewHolder) row, 0),
                () -> channels.onBindViewHolder((PhoneAdapterChannelsList.ProgramViewHolder) row, 1));
        // Presenters bind items rather than positions, so the copy without a logo is made inline
        // for the second bind.
        PresenterCardPackageChannel channelCards = new PresenterCardPackageChannel();
        Presenter.ViewHolder channelCard = channelCards.onCreateViewHolder(tv);
        rebind(((ViewCardPackageChannel) channelCard.view).getChannelIconImageView(),
                () -> channelCards.onBindViewHolder(channelCard, channel),
                () -> channelCards.onBindViewHolder(channelCard, withoutLogo(channel)));

        // The programmes of a channel on the phone, and on TV.
        PhoneAdapterProgramList programmes = new PhoneAdapterProgramList(app,
                new ArrayList<>(Arrays.asList(program, withoutLogo(program))), null, null);
        // The holder is made with the view type of position 0 and is then reused for position 1.
        PhoneAdapterProgramList.ProgramViewHolder line = programmes.onCreateViewHolder(phone, programmes.getItemViewType(0));
        rebind(line.itemView.findViewById(R.id.phone_recyclerview_item_icon),
                () -> programmes.onBindViewHolder(line, 0),
                () -> programmes.onBindViewHolder(line, 1));
        // On the TV programme card the logo goes into the card's main image view, so that view is
        // the one checked.
        PresenterCardProgram programmeCards = new PresenterCardProgram();
        Presenter.ViewHolder programmeCard = programmeCards.onCreateViewHolder(tv);
        rebind(((ImageCardView) programmeCard.view).getMainImageView(),
                () -> programmeCards.onBindViewHolder(programmeCard, program),
                () -> programmeCards.onBindViewHolder(programmeCard, withoutLogo(program)));
    }
}
