/*
 * Screen for picking one of eleven sounds from a radio group, where each sound plays as a preview
 * when tapped and the choice is saved through the presenter. onViewCreated labels the buttons and
 * attaches click handlers that go through selectSound and applySound to RingtoneStore. It then
 * checks the button that matches the presenter's stored ringtone. Views are looked up through
 * findCachedView, whose map is emptied in onDestroyView. Leaving by back or by a menu action first
 * stops any preview playback. Saving also stores getSelectedSound through the presenter and
 * returns it to the calling activity as the "ringtone" extra before finishing that activity.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.inject.Inject;

public final class RingtoneFragment extends BaseAppFragment<RingtonePresenter> {
    /**
     * Sets the layout resource reported by getLayoutId and creates an empty, insertion-ordered
     * view cache.
     */
    @Inject
    public RingtoneFragment() {
        layoutId = global.taas.wez.driver.R.layout.ringtone_frag;
        viewCache = new LinkedHashMap<>();
    }

    /**
     * Static entry point used by the click lambdas in onViewCreated; it passes the same sound
     * number straight to applySound.
     */
    public static final void selectSound(RingtoneFragment ringtoneFragment, int i) {
        ringtoneFragment.applySound(i);
    }

    // Maps the checked radio button to its sound number, -1 when none is checked
    public final int getSelectedSound() {
        // Matches on resource id, so the order of the cases does not matter: rbSound10 returns 10
        // even though it is listed before rbSound2. Any other id falls to the default.
        switch (((RadioGroup) findCachedView(ViewIds.rdgSounds)).getCheckedRadioButtonId()) {
            case global.taas.wez.driver.R.id.rbSound1:
                return 1;
            case global.taas.wez.driver.R.id.rbSound10:
                return 10;
            case global.taas.wez.driver.R.id.rbSound11:
                return 11;
            case global.taas.wez.driver.R.id.rbSound2:
                return 2;
            case global.taas.wez.driver.R.id.rbSound3:
                return 3;
            case global.taas.wez.driver.R.id.rbSound4:
                return 4;
            case global.taas.wez.driver.R.id.rbSound5:
                return 5;
            case global.taas.wez.driver.R.id.rbSound6:
                return 6;
            case global.taas.wez.driver.R.id.rbSound7:
                return 7;
            case global.taas.wez.driver.R.id.rbSound8:
                return 8;
            case global.taas.wez.driver.R.id.rbSound9:
                return 9;
            default:
                return -1;
        }
    }

    /**
     * Plays sound number i through the shared RingtoneStore singleton. requireContext throws
     * IllegalStateException when the fragment is not attached to a context.
     */
    public final void applySound(int i) {
        RingtoneStore ringtoneStore = RingtoneStore.INSTANCE;
        Context requireContext = requireContext();
        ringtoneStore.playRingtone(requireContext, i);
    }

    /**
     * Stores whatever button is currently checked; when no button is checked, the presenter
     * receives -1.
     */
    public final void saveSelection() {
        RingtonePresenter presenter = getPresenter();
        presenter.saveRingtone(getSelectedSound());
    }

    @Override
    public int getLayoutId() {
        return this.layoutId;
    }

    @Override
    public void clearViewCache() {
        viewCache.clear();
    }

    // Looks the view up in the fragment's root once and caches it by id
    public View findCachedView(int id) {
        View view = viewCache.get(id);
        if (view == null) {
            View root = getView();
            if (root == null) {
                return null;
            }
            view = root.findViewById(id);
            if (view != null) {
                viewCache.put(id, view);
            }
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        // Clears the cache after the view hierarchy is destroyed, so a recreated view never gets
        // references to views from the old hierarchy.
        super.onDestroyView();
        clearViewCache();
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // Enables onCreateOptionsMenu so the save action appears.
        setHasOptionsMenu(true);
        ((RadioButton) findCachedView(ViewIds.rbSound1)).setText(getString(global.taas.wez.driver.R.string.sound_default));
        ((RadioButton) findCachedView(ViewIds.rbSound2)).setText(getString(global.taas.wez.driver.R.string.sound_x, "2"));
        ((RadioButton) findCachedView(ViewIds.rbSound3)).setText(getString(global.taas.wez.driver.R.string.sound_x, "3"));
        ((RadioButton) findCachedView(ViewIds.rbSound4)).setText(getString(global.taas.wez.driver.R.string.sound_x, "4"));
        ((RadioButton) findCachedView(ViewIds.rbSound5)).setText(getString(global.taas.wez.driver.R.string.sound_x, "5"));
        ((RadioButton) findCachedView(ViewIds.rbSound6)).setText(getString(global.taas.wez.driver.R.string.sound_x, "6"));
        ((RadioButton) findCachedView(ViewIds.rbSound7)).setText(getString(global.taas.wez.driver.R.string.sound_x, "7"));
        ((RadioButton) findCachedView(ViewIds.rbSound8)).setText(getString(global.taas.wez.driver.R.string.sound_x, "8"));
        ((RadioButton) findCachedView(ViewIds.rbSound9)).setText(getString(global.taas.wez.driver.R.string.sound_x, "9"));
        ((RadioButton) findCachedView(ViewIds.rbSound10)).setText(getString(global.taas.wez.driver.R.string.sound_x, "10"));
        ((RadioButton) findCachedView(ViewIds.rbSound11)).setText(getString(global.taas.wez.driver.R.string.sound_x, "11"));
        // Each button plays its own number when tapped. The handler returns Unit because
        // UtilsKt.setOnUserClickListener takes a Kotlin function. Tapping only previews the sound;
        // nothing is stored until the save action.
        final RadioButton radioButton = (RadioButton) findCachedView(ViewIds.rbSound1);
        UtilsKt.setOnUserClickListener(radioButton, clicked -> {
            RingtoneFragment.selectSound(this, 1);
            return kotlin.Unit.INSTANCE;
        });

        final RadioButton radioButton2 = (RadioButton) findCachedView(ViewIds.rbSound2);
        UtilsKt.setOnUserClickListener(radioButton2, clicked -> {
            RingtoneFragment.selectSound(this, 2);
            return kotlin.Unit.INSTANCE;
        });

        final RadioButton radioButton3 = (RadioButton) findCachedView(ViewIds.rbSound3);
        UtilsKt.setOnUserClickListener(radioButton3, clicked -> {
            RingtoneFragment.selectSound(this, 3);
            return kotlin.Unit.INSTANCE;
        });

        final RadioButton radioButton4 = (RadioButton) findCachedView(ViewIds.rbSound4);
        UtilsKt.setOnUserClickListener(radioButton4, clicked -> {
            RingtoneFragment.selectSound(this, 4);
            return kotlin.Unit.INSTANCE;
        });

        final RadioButton radioButton5 = (RadioButton) findCachedView(ViewIds.rbSound5);
        UtilsKt.setOnUserClickListener(radioButton5, clicked -> {
            RingtoneFragment.selectSound(this, 5);
            return kotlin.Unit.INSTANCE;
        });

        final RadioButton radioButton6 = (RadioButton) findCachedView(ViewIds.rbSound6);
        UtilsKt.setOnUserClickListener(radioButton6, clicked -> {
            RingtoneFragment.selectSound(this, 6);
            return kotlin.Unit.INSTANCE;
        });

        final RadioButton radioButton7 = (RadioButton) findCachedView(ViewIds.rbSound7);
        UtilsKt.setOnUserClickListener(radioButton7, clicked -> {
            RingtoneFragment.selectSound(this, 7);
            return kotlin.Unit.INSTANCE;
        });

        final RadioButton radioButton8 = (RadioButton) findCachedView(ViewIds.rbSound8);
        UtilsKt.setOnUserClickListener(radioButton8, clicked -> {
            RingtoneFragment.selectSound(this, 8);
            return kotlin.Unit.INSTANCE;
        });

        final RadioButton radioButton9 = (RadioButton) findCachedView(ViewIds.rbSound9);
        UtilsKt.setOnUserClickListener(radioButton9, clicked -> {
            RingtoneFragment.selectSound(this, 9);
            return kotlin.Unit.INSTANCE;
        });

        final RadioButton radioButton10 = (RadioButton) findCachedView(ViewIds.rbSound10);
        UtilsKt.setOnUserClickListener(radioButton10, clicked -> {
            RingtoneFragment.selectSound(this, 10);
            return kotlin.Unit.INSTANCE;
        });

        final RadioButton radioButton11 = (RadioButton) findCachedView(ViewIds.rbSound11);
        UtilsKt.setOnUserClickListener(radioButton11, clicked -> {
            RingtoneFragment.selectSound(this, 11);
            return kotlin.Unit.INSTANCE;
        });

        // Restores the stored selection: values 2 through 11 check the matching button, and any
        // other value, such as 1 or -1, checks rbSound1, so one button always starts checked.
        RingtonePresenter presenter = getPresenter();
        switch (presenter.getRingtone()) {
            case 2:
                ((RadioButton) findCachedView(ViewIds.rbSound2)).setChecked(true);
                return;
            case 3:
                ((RadioButton) findCachedView(ViewIds.rbSound3)).setChecked(true);
                return;
            case 4:
                ((RadioButton) findCachedView(ViewIds.rbSound4)).setChecked(true);
                return;
            case 5:
                ((RadioButton) findCachedView(ViewIds.rbSound5)).setChecked(true);
                return;
            case 6:
                ((RadioButton) findCachedView(ViewIds.rbSound6)).setChecked(true);
                return;
            case 7:
                ((RadioButton) findCachedView(ViewIds.rbSound7)).setChecked(true);
                return;
            case 8:
                ((RadioButton) findCachedView(ViewIds.rbSound8)).setChecked(true);
                return;
            case 9:
                ((RadioButton) findCachedView(ViewIds.rbSound9)).setChecked(true);
                return;
            case 10:
                ((RadioButton) findCachedView(ViewIds.rbSound10)).setChecked(true);
                return;
            case 11:
                ((RadioButton) findCachedView(ViewIds.rbSound11)).setChecked(true);
                return;
            default:
                ((RadioButton) findCachedView(ViewIds.rbSound1)).setChecked(true);
                return;
        }
    }

    /**
     * Stops preview playback whenever back is pressed, then leaves the back decision to the base
     * class.
     */
    @Override
    public boolean isHandlingBack() {
        RingtoneStore ringtoneStore = RingtoneStore.INSTANCE;
        ringtoneStore.stop();
        return super.isHandlingBack();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // Adds the save action from the action_save menu resource; selecting it is handled in
        // onOptionsItemSelected.
        menuInflater.inflate(global.taas.wez.driver.R.menu.action_save, menu);
        menu.findItem(global.taas.wez.driver.R.id.actionSave);
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Playback stops for any menu item, before the code checks whether the item is the save
        // action.
        RingtoneStore ringtoneStore = RingtoneStore.INSTANCE;
        ringtoneStore.stop();
        if (menuItem.getItemId() != global.taas.wez.driver.R.id.actionSave) {
            return super.onOptionsItemSelected(menuItem);
        }
        // Saving happens before the result is built, and both steps read getSelectedSound, so the
        // stored value and the returned extra match. For example, with rbSound4 checked, the
        // presenter gets 4 and the intent carries ringtone=4.
        saveSelection();
        Intent intent = new Intent();
        intent.putExtra("ringtone", getSelectedSound());
        Activity activity = getActivity();
        if (activity != null) {
            // -1 is Activity.RESULT_OK. The activity is null-checked separately for setting the
            // result and for finishing, because getActivity returns null once the fragment is
            // detached.
            activity.setResult(-1, intent);
        }
        Activity activity2 = getActivity();
        if (activity2 != null) {
            activity2.finish();
        }
        return true;
    }

    public final int layoutId;
    /**
     * Views found by id, keyed by resource id; the entries are valid only while the current view
     * hierarchy exists.
     */
    public Map<Integer, View> viewCache;
}
