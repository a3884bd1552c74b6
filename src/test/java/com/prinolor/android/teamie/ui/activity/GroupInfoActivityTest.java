package com.prinolor.android.teamie.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.prinolor.android.teamie.AppTestBase;
import com.prinolor.android.teamie.R;
import com.prinolor.android.teamie.data.entity.AppUser;
import com.prinolor.android.teamie.data.entity.Group;
import com.prinolor.android.teamie.ui.views.ColorsDialog;
import com.prinolor.android.teamie.ui.views.SelectionsDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GroupInfoActivityTest extends AppTestBase {

    /** The row a list shows at the position, laid out as on screen. */
    static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static void pickColour(int index) {
        Dialog colours = ShadowDialog.getLatestDialog();
        assertTrue(colours instanceof ColorsDialog && colours.isShowing());
        click(row(colours.findViewById(R.id.dialogRecyclerView), index).findViewById(R.id.itemColorView));
    }

    static void select(int selectionId) {
        Dialog selections = ShadowDialog.getLatestDialog();
        assertTrue(selections instanceof SelectionsDialog && selections.isShowing());
        click(selections.findViewById(selectionId));
    }

    @Test
    public void newGroupFromTheDrawerNeedsNameAndColourAndIsListed() {
        AppUser user = loginNewUser();
        MainActivity main = start(MainActivity.class, new Intent(app(), MainActivity.class));
        View drawer = ((NavigationView) main.findViewById(R.id.navigationView)).getHeaderView(0);
        click(drawer.findViewById(R.id.imgAddGroup));
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertNull(intent.getSerializableExtra("group"));
        GroupInfoActivity info = start(GroupInfoActivity.class, intent);

        click(info, R.id.toolbar_txtRightBtn);
        assertEquals(info.getString(R.string.group_name_placeholder), ShadowToast.getTextOfLatestToast().toString());
        ((EditText) info.findViewById(R.id.edtGroupName)).setText("Choir");
        click(info, R.id.toolbar_txtRightBtn);
        assertEquals(info.getString(R.string.group_color_placeholder), ShadowToast.getTextOfLatestToast().toString());
        pickColour(0);
        assertEquals(Color.parseColor("#DADEF5"),
                ((GradientDrawable) info.findViewById(R.id.groupColor).getBackground()).getColor().getDefaultColor());
        click(info, R.id.permissionLayout);
        select(R.id.txtSelection2);
        assertEquals(info.getString(R.string.administrator), ((TextView) info.findViewById(R.id.txtPermission)).getText().toString());

        click(info, R.id.toolbar_txtRightBtn);
        await(() -> user.getGroupIdList().size() == 1);
        Group group = user.getGroupMap().get(user.getGroupIdList().get(0));
        assertEquals("Choir", group.getName());
        assertEquals("DADEF5", group.getColorHex());
        assertEquals(1, group.getPermission());
        assertTrue(info.isFinishing());
        RecyclerView groups = drawer.findViewById(R.id.groupRecyclerView);
        assertEquals("Choir", ((TextView) row(groups, 0).findViewById(R.id.txtGroupName)).getText().toString());
        assertTrue(user.getCurrentGroupIdSet().contains(group.getGroupId()));
    }
}
