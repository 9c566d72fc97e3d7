/*
 * Lets the user choose which home menu items appear as shortcuts by moving them between a row of
 * shortcut slots and a row of candidate slots. onCreate wires up the slot views, load builds two
 * lists of menu indexes from MyPreferences, and render draws them. A click first checks the count
 * limits. It then starts a 300 ms overlay animation toward the first free slot of the other row,
 * updates both lists at once and calls save. save stores the shortcuts and broadcasts
 * ACTION_SHORTCUT_UPDATED; render runs again when the animation ends or is cancelled.
 */
package com.talrobex.aps.user.activity;

import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrobex.aps.MyApplication;
import com.talrobex.aps.MyPreferences;
import com.talrobex.aps.R;
import com.talrobex.aps.comm.activity.BaseActivity;
import com.talrobex.aps.main.data.HomeMenuItem;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

public class MyShortcutsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The action is built from the class name, so it cannot clash with another component's action.
     * Local receivers for it are notified after each save.
     */
    public static final String ACTION_SHORTCUT_UPDATED =
            MyShortcutsActivity.class.getName() + ".ACTION_SHORTCUT_UPDATED";

    /**
     * This overlay holds the moving copy during an animation. moving shows it, and the animation
     * listener hides it again.
     */
    @InjectView(R.id.animationContainer)
    private FrameLayout mAnimationContainer;
    /**
     * Slot 0 is never part of mShortcutContainers. It is the floating copy whose x and y moving
     * animates.
     */
    @InjectView(R.id.shortcutContainer0)
    private FrameLayout mShortcutContainer0;
    @InjectView(R.id.shortcut0)
    private TextView mShortcut0;
    @InjectView(R.id.shortcutContainer1)
    private FrameLayout mShortcutContainer1;
    @InjectView(R.id.shortcut1)
    private TextView mShortcuts1;
    @InjectView(R.id.delete1)
    private ImageView mDeleteBtn1;
    @InjectView(R.id.shortcutContainer2)
    private FrameLayout mShortcutContainer2;
    @InjectView(R.id.shortcut2)
    private TextView mShortcuts2;
    @InjectView(R.id.delete2)
    private ImageView mDeleteBtn2;
    @InjectView(R.id.shortcutContainer3)
    private FrameLayout mShortcutContainer3;
    @InjectView(R.id.shortcut3)
    private TextView mShortcuts3;
    @InjectView(R.id.delete3)
    private ImageView mDeleteBtn3;
    @InjectView(R.id.shortcutContainer4)
    private FrameLayout mShortcutContainer4;
    @InjectView(R.id.shortcut4)
    private TextView mShortcuts4;
    @InjectView(R.id.delete4)
    private ImageView mDeleteBtn4;
    @InjectView(R.id.shortcutContainer5)
    private FrameLayout mShortcutContainer5;
    @InjectView(R.id.shortcut5)
    private TextView mShortcuts5;
    @InjectView(R.id.delete5)
    private ImageView mDeleteBtn5;
    @InjectView(R.id.shortcutContainer6)
    private FrameLayout mShortcutContainer6;
    @InjectView(R.id.shortcut6)
    private TextView mShortcuts6;
    @InjectView(R.id.delete6)
    private ImageView mDeleteBtn6;
    @InjectView(R.id.shortcutContainer7) private FrameLayout mShortcutContainer7;
    @InjectView(R.id.shortcut7) private TextView mShortcuts7;
    @InjectView(R.id.delete7) private ImageView mDeleteBtn7;
    @InjectView(R.id.shortcutContainer8) private FrameLayout mShortcutContainer8;
    @InjectView(R.id.shortcut8) private TextView mShortcuts8;
    @InjectView(R.id.delete8) private ImageView mDeleteBtn8;
    /**
     * These hold shortcut slots 1 to 8 in display order, so array index 0 is slot 1. That index is
     * also each container's tag.
     */
    private FrameLayout[] mShortcutContainers;
    private TextView[] mShortcuts;
    private ImageView[] mDeleteBtns;

    @InjectView(R.id.candidateContainer1)
    private FrameLayout mCandidateContainer1;
    @InjectView(R.id.candidate1)
    private TextView mCandidate1;
    @InjectView(R.id.add1)
    private ImageView mAddBtn1;
    @InjectView(R.id.candidateContainer2)
    private FrameLayout mCandidateContainer2;
    @InjectView(R.id.candidate2)
    private TextView mCandidate2;
    @InjectView(R.id.add2)
    private ImageView mAddBtn2;
    @InjectView(R.id.candidateContainer3)
    private FrameLayout mCandidateContainer3;
    @InjectView(R.id.candidate3)
    private TextView mCandidate3;
    @InjectView(R.id.add3)
    private ImageView mAddBtn3;
    @InjectView(R.id.candidateContainer4)
    private FrameLayout mCandidateContainer4;
    @InjectView(R.id.candidate4)
    private TextView mCandidate4;
    @InjectView(R.id.add4)
    private ImageView mAddBtn4;
    @InjectView(R.id.candidateContainer5)
    private FrameLayout mCandidateContainer5;
    @InjectView(R.id.candidate5)
    private TextView mCandidate5;
    @InjectView(R.id.add5)
    private ImageView mAddBtn5;
    @InjectView(R.id.candidateContainer6)
    private FrameLayout mCandidateContainer6;
    @InjectView(R.id.candidate6)
    private TextView mCandidate6;
    @InjectView(R.id.add6)
    private ImageView mAddBtn6;
    @InjectView(R.id.candidateContainer7)
    private FrameLayout mCandidateContainer7;
    @InjectView(R.id.candidate7)
    private TextView mCandidate7;
    @InjectView(R.id.add7)
    private ImageView mAddBtn7;
    @InjectView(R.id.candidateContainer8)
    private FrameLayout mCandidateContainer8;
    @InjectView(R.id.candidate8)
    private TextView mCandidate8;
    @InjectView(R.id.add8)
    private ImageView mAddBtn8;
    @InjectView(R.id.candidateContainer9)
    private FrameLayout mCandidateContainer9;
    @InjectView(R.id.candidate9)
    private TextView mCandidate9;
    @InjectView(R.id.add9)
    private ImageView mAddBtn9;
    /**
     * These hold candidate slots 1 to 9 at array indexes 0 to 8, and each container is tagged with
     * its index in onCreate.
     */
    private FrameLayout[] mCandidateContainers;
    private TextView[] mCandidates;
    private ImageView[] mAddBtns;

    @InjectView(R.id.counter)
    private TextView mCounter;

    /**
     * Every value in mShortcutList and mCandidateList is a position in this array.
     */
    private final HomeMenuItem[] mMenuItems = HomeMenuItem.menus;

    private MyPreferences mMyPrefs;

    private AnimatorSet mAnimatorSet;

    /**
     * Menu indexes chosen as shortcuts, in display order: entry i is drawn in shortcut slot i, and
     * save writes the list in this order. mCandidateList holds the remaining menu indexes and is
     * drawn the same way in the candidate row.
     */
    private List<Integer> mShortcutList;
    private List<Integer> mCandidateList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mMyPrefs = MyApplication.getInstance().getMyPrefs();

        mTextTitle.setText(getString(R.string.user_my_shortcuts));

        setContentView(R.layout.user_my_shortcuts);

        mShortcutContainers = new FrameLayout[] {mShortcutContainer1, mShortcutContainer2, mShortcutContainer3,
                mShortcutContainer4, mShortcutContainer5, mShortcutContainer6, mShortcutContainer7, mShortcutContainer8};
        mShortcuts = new TextView[] {mShortcuts1, mShortcuts2, mShortcuts3, mShortcuts4, mShortcuts5, mShortcuts6, mShortcuts7, mShortcuts8};
        mCandidateContainers = new FrameLayout[] {mCandidateContainer1, mCandidateContainer2, mCandidateContainer3,
                mCandidateContainer4, mCandidateContainer5, mCandidateContainer6, mCandidateContainer7,
                mCandidateContainer8, mCandidateContainer9};
        mCandidates = new TextView[] {mCandidate1, mCandidate2, mCandidate3, mCandidate4, mCandidate5, mCandidate6,
                mCandidate7, mCandidate8, mCandidate9};
        mDeleteBtns = new ImageView[] {mDeleteBtn1, mDeleteBtn2, mDeleteBtn3, mDeleteBtn4, mDeleteBtn5, mDeleteBtn6, mDeleteBtn7, mDeleteBtn8};
        mAddBtns = new ImageView[] {mAddBtn1, mAddBtn2, mAddBtn3, mAddBtn4, mAddBtn5, mAddBtn6, mAddBtn7, mAddBtn8,
                mAddBtn9};
        
        // Each container's tag is its array index. onClick passes the tag on, so the tag, not the
        // view id, picks the slot.
        for (int i = 0; i < mShortcutContainers.length; i++) {
            mShortcutContainers[i].setTag(i);
            mShortcutContainers[i].setOnClickListener(this);
        }
        
        for (int i = 0; i < mCandidateContainers.length; i++) {
            mCandidateContainers[i].setTag(i);
            mCandidateContainers[i].setOnClickListener(this);
        }

        // load must run before render, which reads both lists.
        load();

        render();
    }

    /**
     * @see View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(final View v) {
        // The view id only tells which row was clicked. The position within that row comes from
        // the tag set in onCreate.
        switch (v.getId()) {
        case R.id.shortcutContainer1:
        case R.id.shortcutContainer2:
        case R.id.shortcutContainer3:
        case R.id.shortcutContainer4:
        case R.id.shortcutContainer5:
        case R.id.shortcutContainer6:
        case R.id.shortcutContainer7:
        case R.id.shortcutContainer8:
            onShortcutClick((Integer) v.getTag());
            break;

        case R.id.candidateContainer1:
        case R.id.candidateContainer2:
        case R.id.candidateContainer3:
        case R.id.candidateContainer4:
        case R.id.candidateContainer5:
        case R.id.candidateContainer6:
        case R.id.candidateContainer7:
        case R.id.candidateContainer8:
        case R.id.candidateContainer9:
            onCandidateClick((Integer) v.getTag());
            break;

        default:
            break;
        }
    }

    private void onShortcutClick(final int index) {
        // At least one shortcut must remain, so a click is refused with a message while only one
        // is left. A click on a slot at or beyond the list size lands on a hidden slot and does
        // nothing.
        if (mShortcutList.size() <= 1) {
            showMessage(R.string.user_my_shortcuts_exceed_min);
        } else if (index < mShortcutList.size()) {
            // The target is the candidate slot at the current candidate count, where the removed
            // item will be appended. The lists change immediately, while render waits for the
            // animation to end or be cancelled.
            moving(mShortcutContainers[index], mCandidateContainers[mCandidateList.size()], mShortcuts[index]);

            // index is an int, so List.remove(int) removes by position and returns the stored menu
            // index. That index is then appended to the candidate row. Example: shortcuts [3, 0,
            // 5] and a click on slot 1 give shortcuts [3, 5], with menu item 0 added at the end of
            // the candidates.
            int deleted = mShortcutList.remove(index);
            mCandidateList.add(deleted);

            save();
        }
    }

    private void onCandidateClick(final int index) {
        // The shortcut row is capped at MyPreferences.SHORTCUT_NUM. At the cap, a click only shows
        // a message that states the limit.
        if (mShortcutList.size() >= MyPreferences.SHORTCUT_NUM) {
            showMessage(getString(R.string.user_my_shortcuts_exceed_max, MyPreferences.SHORTCUT_NUM));
        } else if (index < mCandidateList.size()) {
            // The copy flies to the shortcut slot at the current shortcut count, which is where
            // the item lands once it is appended.
            moving(mCandidateContainers[index], mShortcutContainers[mShortcutList.size()], mCandidates[index]);

            // Removal is by position, so the later candidates move left by one slot when render
            // redraws.
            int added = mCandidateList.remove(index);
            mShortcutList.add(added);

            save();
        }
    }

    /**
     * Redraws both rows from the two lists alone, so it can run any number of times. It is called
     * after load and whenever an animation finishes.
     */
    private void render() {
        for (int i = 0; i < mShortcutContainers.length; i++) {
            FrameLayout shortcutContainer = mShortcutContainers[i];

            // Unused slots are set to INVISIBLE rather than GONE, so they keep their place in the
            // layout. moving can then still read their screen bounds as a target.
            if (i < mShortcutList.size()) {
                shortcutContainer.setVisibility(View.VISIBLE);

                TextView shortcut = mShortcuts[i];

                HomeMenuItem item = mMenuItems[mShortcutList.get(i)];

                shortcut.setText(item.textRes);
                shortcut.setBackgroundResource(item.iconShortcutRes);

                ImageView deleteBtn = mDeleteBtns[i];
                // The delete marker is disabled when only one shortcut is left, which mirrors the
                // guard in onShortcutClick.
                deleteBtn.setEnabled(mShortcutList.size() > 1);
            } else {
                // A slot beyond the list size is hidden.
                shortcutContainer.setVisibility(View.INVISIBLE);
            }
        }

        for (int i = 0; i < mCandidateContainers.length; i++) {
            FrameLayout candidateContainer = mCandidateContainers[i];

            if (i < mCandidateList.size()) {
                candidateContainer.setVisibility(View.VISIBLE);

                TextView candidate = mCandidates[i];

                HomeMenuItem item = mMenuItems[mCandidateList.get(i)];

                candidate.setText(item.textRes);
                candidate.setBackgroundResource(item.iconShortcutRes);

                ImageView addBtn = mAddBtns[i];
                // Once the shortcut row is full, every add marker is disabled, which mirrors the
                // cap in onCandidateClick.
                addBtn.setEnabled(mShortcutList.size() < MyPreferences.SHORTCUT_NUM);
            } else {
                candidateContainer.setVisibility(View.INVISIBLE);
            }
        }

        // Example: with three shortcuts the counter shows 3, a slash, then SHORTCUT_NUM.
        String counter = String.format("%d/%d", mShortcutList.size(), MyPreferences.SHORTCUT_NUM);
        mCounter.setText(counter);
    }

    /**
     * Slides a copy of the shortcut from startView's slot to endView's slot over
     * mAnimationContainer. render runs when the animation ends or is cancelled.
     */
    private void moving(final View startView, final View endView, final TextView shortcut) {
        // Cancelling the earlier set runs its listener first. That restores the earlier source
        // slot, hides the overlay and calls render, all before the new move reads any bounds.
        if (mAnimatorSet != null) {
            mAnimatorSet.cancel();
        }

        // These rectangles are in window coordinates. The source view is still visible at this
        // point, because it is hidden only in onAnimationStart.
        final Rect startBounds = new Rect();
        startView.getGlobalVisibleRect(startBounds);

        final Rect endBounds = new Rect();
        endView.getGlobalVisibleRect(endBounds);

        final Rect containerBounds = new Rect();
        final Point containerOffset = new Point();
        // The container is made visible before its bounds and offset are read.
        mAnimationContainer.setVisibility(View.VISIBLE);
        mAnimationContainer.getGlobalVisibleRect(containerBounds, containerOffset);
        // Subtracting the container's offset turns window coordinates into coordinates inside
        // mAnimationContainer, where the overlay's x and y apply. Example: a source at left 120
        // with the container at x 20 gives a start x of 100.
        startBounds.offset(-containerOffset.x, -containerOffset.y);
        endBounds.offset(-containerOffset.x, -containerOffset.y);

        mAnimatorSet = new AnimatorSet();
        // x and y run together, moving the overlay from the source slot's top-left corner to the
        // target slot's.
        mAnimatorSet.play(ObjectAnimator.ofFloat(mShortcutContainer0, "x", startBounds.left, endBounds.left))
                .with(ObjectAnimator.ofFloat(mShortcutContainer0, "y", startBounds.top, endBounds.top));
        // 300 ms, eased at both ends.
        mAnimatorSet.setDuration(300);
        mAnimatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        mAnimatorSet.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(final Animator animator) {
                // The source slot is hidden so that only the moving copy is seen. Its text and
                // background are copied onto the overlay.
                startView.setVisibility(View.INVISIBLE);

                mShortcutContainer0.setVisibility(View.VISIBLE);
                mShortcut0.setText(shortcut.getText());
                mShortcut0.setBackgroundDrawable(shortcut.getBackground());
            }

            @Override
            public void onAnimationRepeat(final Animator animator) {
            }

            @Override
            public void onAnimationEnd(final Animator animator) {
                // End and cancel both restore the source slot and hide the overlay. render then
                // redraws from the already updated lists.
                startView.setVisibility(View.VISIBLE);

                mAnimationContainer.setVisibility(View.INVISIBLE);
                mShortcutContainer0.setVisibility(View.GONE);

                render();
            }

            @Override
            public void onAnimationCancel(final Animator animator) {
                startView.setVisibility(View.VISIBLE);

                mAnimationContainer.setVisibility(View.INVISIBLE);
                mShortcutContainer0.setVisibility(View.GONE);

                render();
            }
        });
        mAnimatorSet.start();
    }

    /**
     * Rebuilds both lists from scratch. Stored values outside the range of valid menu positions,
     * including the -1 padding that save writes, are dropped. Example: stored {3, 0, -1} gives
     * shortcuts [3, 0].
     */
    private void load() {
        mShortcutList = new ArrayList<Integer>();
        mCandidateList = new ArrayList<Integer>();

        int[] shortcuts = mMyPrefs.getShortcuts();
        for (int s : shortcuts) {
            if ((s >= 0) && (s < mMenuItems.length)) {
                mShortcutList.add(s);
            }
        }
        // Candidates are every menu index not already a shortcut, in ascending order. So each
        // valid index ends up in one list, and a value that repeats in storage stays repeated in
        // the shortcut row.
        for (int i = 0; i < mMenuItems.length; i++) {
            if (!mShortcutList.contains(i)) {
                mCandidateList.add(i);
            }
        }
    }

    /**
     * Writes a fixed-length array of SHORTCUT_NUM entries, which load later reads back. Example: a
     * list of [3, 0] is stored as 3 and 0 followed by -1 in every remaining position.
     */
    private void save() {
        Integer[] shortcuts = new Integer[MyPreferences.SHORTCUT_NUM];
        for (int i = 0; i < shortcuts.length; i++) {
            if (i < mShortcutList.size()) {
                shortcuts[i] = mShortcutList.get(i);
            } else {
                shortcuts[i] = -1;
            }
        }

        mMyPrefs.setShortcuts(shortcuts);

        // The broadcast is sent only after setShortcuts, so a receiver that reads the preferences
        // sees the new order.
        Intent intent = new Intent(ACTION_SHORTCUT_UPDATED);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

}
