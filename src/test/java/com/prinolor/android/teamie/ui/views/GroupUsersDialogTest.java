/*
 * Checks that the group users dialog shows one row per given id. A user held in DataSyncManager's
 * user cache is shown by name; an id not held there falls back to the "user" string followed by
 * the id. The known user's head picture is loaded too. The 80 by 40 picture has a 2:1 ratio that
 * any even scaling keeps, so the wait checks that the bitmap shown is that picture.
 */
package com.prinolor.android.teamie.ui.views;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.prinolor.android.teamie.AppTestBase;
import com.prinolor.android.teamie.R;
import com.prinolor.android.teamie.data.entity.UserBasic;
import com.prinolor.android.teamie.utils.DataSyncManager;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

public class GroupUsersDialogTest extends AppTestBase {

    @Test
    public void listsTheGivenUsersWithTheirNamesAndHeads() throws Exception {
        DataSyncManager.INSTANCE.getUsers().put(501, new UserBasic(501, "Ann", picture(80, 40).getPath()));
        // A plain FragmentActivity is enough to host the dialog.
        GroupUsersDialog dialog = new GroupUsersDialog(Robolectric.buildActivity(FragmentActivity.class).setup().get());
        dialog.setUserIdsData(Arrays.asList(501, 502), d -> { });
        dialog.show();
        // Lets queued work run, so the list has laid out its rows before they are counted.
        idle();
        RecyclerView list = dialog.findViewById(R.id.dialogRecyclerView);
        assertEquals(2, list.getChildCount());
        assertEquals("Ann", ((TextView) list.getChildAt(0).findViewById(R.id.txtEventGroupUserName)).getText().toString());
        assertEquals(app().getString(R.string.user) + 502,
                ((TextView) list.getChildAt(1).findViewById(R.id.txtEventGroupUserName)).getText().toString());
        ImageView head = list.getChildAt(0).findViewById(R.id.txtEventGroupUserHead);
        await(() -> head.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth() == 2 * ((BitmapDrawable) head.getDrawable()).getBitmap().getHeight());
    }
}
