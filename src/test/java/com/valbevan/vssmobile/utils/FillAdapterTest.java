/*
 * Checks that SystemUtils.FillAdapter fills a spinner from a platform string array and keeps the
 * requested selection inside the list.
 */
package com.valbevan.vssmobile.utils;

import static org.junit.Assert.assertEquals;

import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FillAdapterTest {

	@Test
	public void selectionIsClampedToTheList() {
		Spinner spinner = new Spinner(RuntimeEnvironment.getApplication());
		// a 4-item array: a position kept from a longer list selects the last item
		SystemUtils.FillAdapter(spinner, spinner.getContext(), android.R.layout.simple_spinner_item, android.R.array.emailAddressTypes, 5, null);
		assertEquals(4, spinner.getCount());
		// Asked for position 5 when the valid indices are 0 to 3, the selection becomes 3.
		assertEquals(3, spinner.getSelectedItemPosition());
		// An index inside the range, here 1, is selected as given.
		SystemUtils.FillAdapter(spinner, spinner.getContext(), android.R.layout.simple_spinner_item, android.R.array.emailAddressTypes, 1, null);
		assertEquals(1, spinner.getSelectedItemPosition());
	}
}
