/*
 * Checks the wheel pickers that WheelUtils shows in a dialog. Province and city lists are read
 * from the city_code table through ReadLoaclDbFile, and each wheel is drawn into a recording
 * Canvas to see which entries it displays. The confirm button is clicked through
 * SignInTest.clickText, and the chosen indexes come back through the listener. One test inserts a
 * province with no cities and runs each form's location field through the JobsTest helpers,
 * deleting the row in finally.
 */
package com.evrovex.we_linked;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;

import com.evrovex.we_linked.activity.EditUserBaseInfoActivity;
import com.evrovex.we_linked.activity.FillInUserDataActivity;
import com.evrovex.we_linked.activity.FiltrateActivity;
import com.evrovex.we_linked.activity.InternalRecommendActivity;
import com.evrovex.we_linked.activity.PublishJobActivity;
import com.evrovex.we_linked.data.DBBaseBean;
import com.evrovex.we_linked.utils.ReadLoaclDbFile;
import com.evrovex.we_linked.wheel.BasePicker;
import com.evrovex.we_linked.wheel.IrrelevancyPicker;
import com.evrovex.we_linked.wheel.WheelUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/** The province and city wheel, opened through WheelUtils as the forms open it. */
@RunWith(AppTestRunner.class)
public class PickerTest {

	@Test
	public void eachProvinceTheLastTooShowsItsOwnCities() {
		Activity form = Robolectric.buildActivity(Activity.class).setup().get();
		// Builds the same arrays the forms pass: province names, plus each province's city names
		// keyed by its index in that array.
		List<DBBaseBean> provinceRows = ReadLoaclDbFile.getBaseData(form, ReadLoaclDbFile.CITY_CODE, "00000");
		String[] provinces = new String[provinceRows.size()];
		HashMap<Integer, String[]> citys = new HashMap<Integer, String[]>();
		for (int i = 0; i < provinces.length; i++) {
			provinces[i] = provinceRows.get(i).getName();
			List<DBBaseBean> cityRows = ReadLoaclDbFile.getBaseData(form, ReadLoaclDbFile.CITY_CODE, provinceRows.get(i).getCode());
			String[] names = new String[cityRows.size()];
			for (int j = 0; j < names.length; j++)
				names[j] = cityRows.get(j).getName();
			citys.put(i, names);
		}
		assertTrue(provinces.length > 2);

		// Every province is preselected in turn, including the last, with city index 0.
		for (int i = 0; i < provinces.length; i++) {
			final int[] picked = { -1, -1 };
			WheelUtils.showBasePickerDialog(form, new BasePicker.OnPickerChangedListener() {
				public void onChangedIndex(BasePicker view, int main, int minor) {
					picked[0] = main;
					picked[1] = minor;
				}

				public void onChangedData(BasePicker view, String main, String minor) {
				}
			}, provinces, citys, "选择城市", i, 0);
			View decor = ShadowDialog.getLatestDialog().getWindow().getDecorView();
			BasePicker picker = find(decor, BasePicker.class);
			// Child 1 is the city wheel and child 0 the province wheel. Only the visible window of
			// entries is drawn.
			List<String> shown = drawnTexts(picker.getChildAt(1));
			List<String> own = Arrays.asList(citys.get(i));
			assertTrue(provinces[i] + " shows " + shown, shown.contains(own.get(0)));
			// containsAll rather than equality, since the city wheel draws just part of the list
			// but must show nothing from another province.
			assertTrue(provinces[i] + " shows " + shown, own.containsAll(shown));
			assertFalse(drawnTexts(picker.getChildAt(0)).isEmpty());

			SignInTest.clickText(decor, "确定");
			assertEquals(i, picked[0]);
			assertEquals(0, picked[1]);
		}
	}

	@Test
	@SuppressWarnings("unchecked")
	public void aProvinceWithoutCitiesIsPickedAsItIsOnEachForm() {
		JobsTest.signIn("HkA", "HkCo", "industryId", "5301");
		// Inserted under the same parent code the province query uses, with no rows under its own
		// code, so it has no cities.
		ReadLoaclDbFile.DB.execSQL("insert into city_code values ('81000', '香港特别行政区', '00000', '香港特别行政区')");
		try {
			Object[][] forms = { { FiltrateActivity.class, R.id.work_address_click, R.id.edit_work_address_name },
					{ PublishJobActivity.class, R.id.working_place_block, R.id.working_place_txt },
					{ InternalRecommendActivity.class, R.id.addr_block, R.id.addr_txt },
					{ EditUserBaseInfoActivity.class, R.id.location_click, R.id.edit_location_name },
					{ FillInUserDataActivity.class, R.id.location_click, R.id.edit_location_name } };
			for (Object[] f : forms) {
				Activity form = Robolectric.buildActivity((Class<? extends Activity>) f[0]).setup().get();
				JobsTest.click(form, (Integer) f[1]);
				// The assertion relies on the inserted province landing at index 7 of wheel 0,
				// with an empty city list handled on every form.
				JobsTest.turnWheel(0, 7);
				assertEquals(f[0].toString(), "香港特别行政区", JobsTest.text(form, (Integer) f[2]));
			}
		} finally {
			// Removed in finally, so later tests see the table unchanged even when an assertion
			// fails.
			ReadLoaclDbFile.DB.execSQL("delete from city_code where code = '81000'");
		}
	}

	@Test
	public void twoListPickerWithoutMinorEntriesPicksFromItsOneWheel() {
		Activity form = Robolectric.buildActivity(Activity.class).setup().get();
		// Both a null and an empty minor array must leave a working single wheel.
		for (String[] minor : new String[][] { null, {} }) {
			final int[] picked = { -1 };
			WheelUtils.showIndestryPickerDialog(form, new IrrelevancyPicker.OnPickerChangedListener() {
				public void onChangedIndex(IrrelevancyPicker view, int main, int minor) {
					picked[0] = main;
				}

				public void onChangedData(IrrelevancyPicker view, String main, String minor) {
				}
			}, new String[] { "2001", "2002", "2003" }, minor, "选择", 0, 0);
			JobsTest.turnWheel(0, 2);
			assertEquals(2, picked[0]);
		}
	}

	private static List<String> drawnTexts(View wheel) {
		final List<String> texts = new ArrayList<String>();
		// Width is fixed at 300 px while height stays unspecified, letting the wheel choose its
		// own height, which the bitmap then matches.
		wheel.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
		wheel.layout(0, 0, wheel.getMeasuredWidth(), wheel.getMeasuredHeight());
		wheel.draw(new Canvas(Bitmap.createBitmap(300, wheel.getMeasuredHeight(), Bitmap.Config.ARGB_8888)) {
			// Only this String overload of drawText is recorded, and nothing is actually drawn.
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				texts.add(text);
			}
		});
		return texts;
	}

	private static <T> T find(View root, Class<T> type) {
		// Depth-first in child order, returning the first match, or null when none is found.
		if (type.isInstance(root))
			return type.cast(root);
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T found = find(((ViewGroup) root).getChildAt(i), type);
				if (found != null)
					return found;
			}
		return null;
	}
}
