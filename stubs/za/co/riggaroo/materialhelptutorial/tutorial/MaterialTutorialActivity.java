/*
 * Stand-in for the tutorial screen of the material help tutorial library, which no registry here
 * serves: it shows, one under another, the pages handed to it in the "tutorial_items" extra.
 */
package za.co.riggaroo.materialhelptutorial.tutorial;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;

import za.co.riggaroo.materialhelptutorial.TutorialItem;

/**
 * Reads the pages from the "tutorial_items" extra and stacks each one, image above title and
 * subtitle, in a single scroll view, unlike the library's screen, which shows one page at a time
 * in a swipeable pager.
 */
public class MaterialTutorialActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout pages = new LinearLayout(this);
        pages.setOrientation(LinearLayout.VERTICAL);
        ArrayList<TutorialItem> items = getIntent().getParcelableArrayListExtra("tutorial_items");
        for (TutorialItem item : items) {
            LinearLayout page = new LinearLayout(this);
            page.setOrientation(LinearLayout.VERTICAL);
            page.setGravity(Gravity.CENTER_HORIZONTAL);
            page.setPadding(32, 48, 32, 48);
            page.setBackgroundColor(getResources().getColor(item.backgroundColor));
            ImageView image = new ImageView(this);
            image.setBackgroundResource(item.backgroundImageRes);
            image.setImageResource(item.foregroundImageRes);
            page.addView(image);
            page.addView(text(item.title, 22));
            page.addView(text(item.subTitle, 16));
            pages.addView(page);
        }
        ScrollView scroll = new ScrollView(this);
        scroll.addView(pages);
        setContentView(scroll);
    }

    private TextView text(String value, int sizeSp) {
        TextView view = new TextView(this);
        view.setText(value);
        view.setTextSize(sizeSp);
        view.setTextColor(Color.WHITE);
        view.setGravity(Gravity.CENTER);
        return view;
    }
}
