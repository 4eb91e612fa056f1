/*
 * Parses plan lists from JSON with Gson, feeds them to PlanListAdapter, and reads back each row's
 * section label and title to check both the grouping and where labels appear.
 */
package com.jaldano.and_drivingsystem.adapter.base;

import static org.junit.Assert.assertEquals;

import android.widget.FrameLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jaldano.and_drivingsystem.AppTestSupport;
import com.jaldano.and_drivingsystem.R;
import com.jaldano.and_drivingsystem.entity.GsonPlanList;
import java.util.List;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Plan list order and section labels. */
public class PlanListAdapterTest extends AppTestSupport {

    private static List<GsonPlanList.DataBean> plans(String json) {
        // Gson's lenient reading accepts the unquoted names and single-quoted values used below.
        // The TypeToken subclass keeps the list's element type.
        return new Gson().fromJson(json, new TypeToken<List<GsonPlanList.DataBean>>() { }.getType());
    }

    /**
     * Gives each row as its label text followed by its title and "|", for example "学习中\nB|". A
     * hidden label adds nothing, because `texts` returns "" for views that are not visible.
     */
    private static String labelledTitles(PlanListAdapter adapter) {
        StringBuilder out = new StringBuilder();
        // Gives `getView` a parent to inflate rows into.
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        for (int i = 0; i < adapter.getCount(); i++) {
            out.append(texts(adapter.getView(i, null, parent).findViewById(R.id.tvLimitLine)))
                    .append(adapter.getItem(i).getTitle()).append('|');
        }
        return out.toString();
    }

    /** Learning plans come first in server order; each group's first row is labelled, also after a reload. */
    @Test
    public void learningPlansFirstAndLabelsFollowAReload() {
        PlanListAdapter adapter = new PlanListAdapter(RuntimeEnvironment.getApplication());
        adapter.addList(plans("[{title:A,valid_mins:'45',stated_mins:'45'},{title:B,valid_mins:'0',stated_mins:'30'},"
                + "{title:C,valid_mins:'29',stated_mins:'30'}]"));
        // B (0 of 30 minutes) and C (29 of 30) are still in progress and come first in server
        // order; A (45 of 45) is done. So a plan counts as finished once valid_mins reaches
        // stated_mins.
        assertEquals("学习中\nB|C|已完成\nA|", labelledTitles(adapter));
        // After the reload B reaches 30 of 30 and moves to the finished group. The labels must
        // follow the new list, not the first one.
        adapter.clear();
        adapter.addList(plans("[{title:A,valid_mins:'45',stated_mins:'45'},{title:B,valid_mins:'30',stated_mins:'30'},"
                + "{title:C,valid_mins:'29',stated_mins:'30'}]"));
        assertEquals("学习中\nC|已完成\nA|B|", labelledTitles(adapter));
    }
}
