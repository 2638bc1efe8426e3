/*
 * Starts AppCloud with a CloudServer holding two recipes, opens MenuPageActivity and finds
 * "Steamed fish" in the hot grid. It checks that tapping the recipe starts MenuDetailActivity with
 * menu_id 2. It then builds MenuDetailActivity from that same intent and waits for the detail name
 * to read the recipe's name, so the id is followed from the grid through to the detail fetch. The
 * cell helper lays the grid out and matches cells by menu_grid_name.
 */
package com.calsalio.hisap;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.calsalio.hisap.constant.AppConstant;
import com.calsalio.hisap.ui.activity.menu.MenuDetailActivity;
import com.calsalio.hisap.ui.activity.menu.MenuPageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cloud.CloudServer;

import static com.calsalio.hetloginbizsdk.AccountCloud.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The recipe page shows the cloud's hot recipes; a recipe opens its detail page, which shows the recipe.
 */
@RunWith(RobolectricTestRunner.class)
public class RecipesJobTest {
    private CloudServer cloud;

    @Before
    public void setUp() throws Exception {
        cloud = new CloudServer(AppConstant.APP_SECRET);
        AppCloud.start(cloud);
    }

    @After
    public void tearDown() {
        AppCloud.stop(cloud);
    }

    @Test
    public void hotRecipeOpensItsDetail() throws Exception {
        cloud.addMenu("Tomato soup");
        cloud.addMenu("Steamed fish");
        MenuPageActivity activity = Robolectric.buildActivity(MenuPageActivity.class).setup().get();
        View[] cell = new View[1];
        // The cell is stored through a one-element array so the lambda can return it. await
        // repeats the lookup until the cloud's recipes are bound.
        await(() -> (cell[0] = cell(activity.findViewById(R.id.hot_gridView), "Steamed fish")) != null);
        // Anything the page started by itself is dropped, so the next intent read is the one from
        // the cell click.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // drop what the page started on its own
        }
        cell[0].performClick();
        android.content.Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(MenuDetailActivity.class.getName(), detail.getComponent().getClassName());
        // "Steamed fish" was the second addMenu call, and its id is expected to be 2. The default
        // of -1 makes a missing extra fail.
        assertEquals(2, detail.getIntExtra("menu_id", -1));
        // Passing the captured intent gives the detail page exactly the extras the grid click
        // produced.
        MenuDetailActivity page = Robolectric.buildActivity(MenuDetailActivity.class, detail).setup().get();
        await(() -> "Steamed fish".contentEquals(((TextView) page.findViewById(R.id.detail_name_tv)).getText()));
    }

    private static View cell(RecyclerView grid, String name) {
        // hot_gridView may not exist yet. Returning null lets await retry instead of throwing.
        if (grid == null) {
            return null;
        }
        grid.measure(0, 0);
        // The grid is laid out into a fixed 480×1600 box so its cells are bound. Cells beyond that
        // height would not be searched.
        grid.layout(0, 0, 480, 1600);
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView text = grid.getChildAt(i).findViewById(R.id.menu_grid_name);
            if (text != null && name.contentEquals(text.getText())) {
                return grid.getChildAt(i);
            }
        }
        return null;
    }
}
