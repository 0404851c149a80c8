/*
 * Handles taps on rows of the budget list in BudgetsActiveFragment, and decides what to do from
 * the id of the tapped view. The archive, unarchive and delete buttons first check that the
 * signed-in user owns the budget. If not, they show a refusal dialog. For the owner, they apply
 * the Firestore change, remove the row from the fragment's adapter and process the swipe
 * listener's pending dismisses. The undo button reverts the pending swipe, and a tap anywhere else
 * on the row selects that budget. The listener reads and changes the fragment's adapter,
 * preferences and host interface directly, so setupRecyclerView must have run before any click
 * arrives.
 */
package com.welrotor.diamondcoming.isavemoneygo.budget;

import android.os.Bundle;
import android.view.View;

import com.welrotor.diamondcoming.isavemoneygo.Dialog.ConfirmFragment;
import com.welrotor.diamondcoming.isavemoneygo.R;
import com.welrotor.diamondcoming.isavemoneygo.database.FbBudget;
import com.welrotor.diamondcoming.isavemoneygo.models.UserOwnBudget;
import com.welrotor.diamondcoming.isavemoneygo.swipe.OnItemClickListener;
import com.welrotor.diamondcoming.isavemoneygo.swipe.SwipeToDismissTouchListener;
import com.welrotor.diamondcoming.isavemoneygo.utils.MyPreferences;

import app.ui.helpers.ColorHelper;
import app.log.analytics.AnalyticsEvents;

/**
 * Built by BudgetsActiveFragment.setupRecyclerView with the same touch listener that is installed
 * on the RecyclerView, so undo and pending dismisses act on that list's swipe state.
 */
class BudgetItemClickListener implements OnItemClickListener {

    /**
     * Supplies the adapter, preferences, Firestore instance and host interface used by the
     * branches below.
     */
    final BudgetsActiveFragment fragment;
    final SwipeToDismissTouchListener listener;

    BudgetItemClickListener(BudgetsActiveFragment fragment, SwipeToDismissTouchListener  listener) {
        this.fragment = fragment;
        this.listener = listener;
    }

    @Override
    public void onItemClick(View view, int position) {
        // Looked up once for all branches; its owner field is the value copied from the budget
        // document in the fragment's refresh, so the ownership checks below rely on that copy.
        final UserOwnBudget userBudget = fragment.adapter.getSelectedItem(position);
        if (view.getId() == R.id.txt_archive) {
            // Any tap on a swipe button marks the swipe gesture as learned, whether or not the
            // action is then allowed.
            fragment.preferences.setLearnedWipeBudget(true);
            // Only the owner may archive; when the stored user identifier differs from owner, a
            // refusal dialog built from string resource ids is shown and nothing is changed.
            if (!fragment.preferences.getUserIdentifier().equals(userBudget.owner)) {
                Bundle args = new Bundle();
                args.putInt("title", R.string.archive_deny_title);
                args.putInt("message", R.string.archive_deny_body);
                args.putInt("ok", R.string.archive_deny_ok);
                ConfirmFragment confirm = ConfirmFragment.newInstance(args);
                confirm.show(fragment.getActivity().getSupportFragmentManager(), "denyArchive");
            } else {
                AnalyticsEvents.logBudgetArchived(fragment.getContext());
                FbBudget fbBudget = new FbBudget(fragment.firestore);
                // 2 is the archived state and unarchive writes 1, the same values the fragment's
                // radio buttons pass to the adapter as activeType.
                fbBudget.updateActive(userBudget.gid, 2);
                MyPreferences preferences = new MyPreferences(fragment.getContext());
                fragment.adapter.remove(position);
                // Archiving the budget that is currently selected clears the selection by storing
                // an empty id.
                if (preferences.getCurrentId().equals(userBudget.budgetGid)) {
                    preferences.setSelectedBudget("");
                }
                // The drawer is notified after the preference change, so it sees the cleared
                // selection.
                fragment.hostActivityInterface.notifyDrawer();
                listener.processPendingDismisses();
            }
        } else if (view.getId() == R.id.txt_unarchive) {
            fragment.preferences.setLearnedWipeBudget(true);
            if (!fragment.preferences.getUserIdentifier().equals(userBudget.owner)) {
                Bundle args = new Bundle();
                args.putInt("title", R.string.archive_deny_title);
                args.putInt("message", R.string.archive_deny_body);
                args.putInt("ok", R.string.archive_deny_ok);
                ConfirmFragment confirm = ConfirmFragment.newInstance(args);
                confirm.show(fragment.getActivity().getSupportFragmentManager(), "denyArchive");
            } else {
                FbBudget fbBudget = new FbBudget(fragment.firestore);
                // Sets the budget back to active state 1; unlike archive, there is no analytics
                // event and the selection is left alone.
                fbBudget.updateActive(userBudget.gid, 1);
                fragment.adapter.remove(position);
                listener.processPendingDismisses();
            }
        } else if (view.getId() == R.id.txt_delete) {
            fragment.preferences.setLearnedWipeBudget(true);
            if (!fragment.preferences.getUserIdentifier().equals(userBudget.owner)) {
                Bundle args = new Bundle();
                args.putInt("title", R.string.delete_deny_title);
                args.putInt("message", R.string.delete_deny_body);
                args.putInt("ok", R.string.delete_deny_ok);
                ConfirmFragment confirm = ConfirmFragment.newInstance(args);
                // The delete refusal reuses the "denyArchive" fragment tag; only its strings
                // differ.
                confirm.show(fragment.getActivity().getSupportFragmentManager(), "denyArchive");
            } else {
                String recent = fragment.preferences.getRecentBudget();
                // Drops the budget from the stored recent-budgets string, so that list no longer
                // offers the trashed budget.
                recent = RecentBudgetsManager.Companion.removeBudget(userBudget.budgetGid, recent);
                fragment.preferences.setRecentBudget(recent);
                String currentId = userBudget.budgetGid;
                // Checked for null here before comparing; a deleted budget that is currently
                // selected also clears the selection.
                if (currentId != null && currentId.equals(fragment.preferences.getCurrentId())) {
                    fragment.preferences.setSelectedBudget("");
                }
                final FbBudget fbBudget = new FbBudget(fragment.firestore);
                AnalyticsEvents.logBudgetDeleted(fragment.getContext());
                // Flags the document with 2 instead of removing it; the snackbar action below gets
                // the same FbBudget and row object to reverse it.
                fbBudget.setSoftDelete(userBudget.budgetGid, 2);
                // Undo takes the budget back out of the trash
                ColorHelper.showSnackbar(view, fragment.getString(R.string.movedToTrash), fragment.getString(R.string.undo_text),
                        new DeleteBudgetAction(fbBudget, userBudget));
                // The row leaves the list right away, while DeleteBudgetAction still holds
                // userBudget for a possible undo.
                fragment.adapter.remove(position);
                fragment.hostActivityInterface.notifyDrawer();
                listener.processPendingDismisses();
            }
        } else if (view.getId() == R.id.dismiss_wipe_delete || view.getId() ==
                R.id.learned_wipe_delete || view.getId() ==  R.id.learn_wipe_delete) {
            // Nothing to do here
        } else if (view.getId() == R.id.txt_undo) {
            fragment.preferences.setLearnedWipeBudget(true);
            // Asks the swipe listener to restore the row whose dismiss is pending; the adapter
            // itself is not touched.
            listener.undoPendingDismiss();
        } else {
            // A plain tap selects the budget and adds it to the recent list, for active and
            // archived budgets alike.
            fragment.preferences.setSelectedBudget(userBudget.budgetGid);
            String recent = fragment.preferences.getRecentBudget();
            recent  = RecentBudgetsManager.Companion.appendBudget(userBudget, recent, fragment.getContext());
            fragment.preferences.setRecentBudget(recent);
            fragment.hostActivityInterface.notifyDrawer();
            // Only an active budget (state 1) records its last-opened time and closes this screen;
            // selecting an archived one leaves the list open.
            if (userBudget.active == 1) {
                FbBudget fbBudget = new FbBudget(fragment.firestore);
                fbBudget.updateLastOpened(userBudget.gid);
                fragment.hostActivityInterface.popBackStack();
            }
        }
    }
}
