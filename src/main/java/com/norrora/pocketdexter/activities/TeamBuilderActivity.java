/*
 * Lists the saved teams and lets the user reorder them by dragging or open one in
 * TeamEditorActivity. Each onResume loads teams through TeamHelper into one list that both the
 * adapter and the drag callback read and change, then shows either that list or the empty label.
 * Dragging swaps entries in the list as an item moves, and the new order is saved once the drag
 * ends. The add button and item taps start the editor with request code 5310, and onActivityResult
 * shows a snackbar naming the team for the saved and deleted result codes.
 */
package com.norrora.pocketdexter.activities;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.BlendModeColorFilterCompat;
import androidx.core.graphics.BlendModeCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.device.DeviceUtils;
import app.pokemon.model.BattlePokemon;
import app.pokemon.model.Team;

import com.norrora.pocketdexter.R;
import com.norrora.pocketdexter.tools.Analytics;
import com.norrora.pocketdexter.tools.AsyncImageLoader;
import com.norrora.pocketdexter.tools.IconManager;
import com.norrora.pocketdexter.tools.TeamHelper;
import com.norrora.pocketdexter.tools.ThemeManager;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.Collections;

public final class TeamBuilderActivity extends BaseActivity {
    /**
     * The same list object is read by the adapter and reordered by the touch callback, so it is
     * filled in place rather than replaced.
     */
    private ArrayList<Team> teams = new ArrayList<>();
    /**
     * One adapter instance is reused each time the list is set up again.
     */
    private TeamAdapter adapter = new TeamAdapter();

    /**
     * The four drag direction flags let items be dragged any way; the 0 gives no swipe directions.
     */
    private final ItemTouchHelper.SimpleCallback touchCallback = new ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0) {
        @Override
        public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
            // Resets the drag translation and elevation on the inner item layout once the drag or
            // settle animation ends.
            ConstraintLayout layout = ((TeamAdapter.TeamViewHolder) viewHolder).getItemLayout();
            ItemTouchHelper.Callback.getDefaultUIUtil().clearView(layout);
            // Saving here writes the order once per drag instead of at every swap step.
            TeamHelper.INSTANCE.saveTeamIndex(TeamBuilderActivity.this, teams);
        }

        @Override
        public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
            // Swiping is disabled (no swipe directions)
        }

        @Override
        public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
            // onMove fires for each position crossed, so a drag from 0 to 2 swaps 0 with 1 and
            // then 1 with 2, leaving the dragged team at 2 and the other two shifted up.
            int fromPosition = viewHolder.getAdapterPosition();
            int toPosition = target.getAdapterPosition();

            // Each step vibrates, giving feedback for every position passed.
            DeviceUtils.vibrate(TeamBuilderActivity.this);
            Collections.swap(teams, fromPosition, toPosition);
            // notifyItemMoved lets the list animate the move without rebinding every item.
            adapter.notifyItemMoved(fromPosition, toPosition);
            return true;
        }
    };

    /**
     * Runs from onResume, so the list is reloaded and the adapter is attached again each time the
     * screen comes back. The touch helper is attached once, in onCreate.
     */
    private void setUpTeamList()
    {
        // Fills the existing list object, which the adapter and drag callback keep referring to.
        TeamHelper.loadAllTeams(this, this.teams);
        RecyclerView teamList = findViewById(R.id.team_list_list);
        teamList.setAdapter(this.adapter);
        teamList.setItemAnimator(new DefaultItemAnimator());
        teamList.setLayoutManager(new LinearLayoutManager(this));
        // The layout animation plays when items are laid out after the adapter is set.
        teamList.setLayoutAnimation(AnimationUtils.loadLayoutAnimation(this, R.anim.recycler_animation));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        View teamLayout;
        String string;
        // For request 5310, result 2143 leads to the saved message and 2704 to the deleted one;
        // both read the team_name extra.
        if (requestCode == 5310 && resultCode == 2143) {
            String teamName = data != null ? data.getStringExtra("team_name") : null;
            // A missing intent or extra gives an empty name in the message.
            if (teamName == null) {
                teamName = "";
            }
            teamLayout = findViewById(R.id.team_layout);
            string = getString(R.string.team_builder_saved, new Object[]{teamName});
            makeSnackbar(teamLayout, string, Snackbar.LENGTH_SHORT).show();
        } else if (requestCode != 5310 || resultCode != 2704) {
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            String deletedTeamName = data != null ? data.getStringExtra("team_name") : null;
            if (deletedTeamName == null) {
                deletedTeamName = "";
            }
            teamLayout = findViewById(R.id.team_layout);
            string = getString(R.string.team_builder_deleted, new Object[]{deletedTeamName});
            makeSnackbar(teamLayout, string, Snackbar.LENGTH_SHORT).show();
        }
    }



    @Override
    protected void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_team_builder);
        // The touch helper is attached once here, while setUpTeamList runs on every resume.
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(this.touchCallback);
        itemTouchHelper.attachToRecyclerView(findViewById(R.id.team_list_list));
        ((AppBarLayout) findViewById(R.id.team_list_appbar)).setBackgroundColor(ThemeManager.getActionColor());
        Toolbar toolbar = (Toolbar) findViewById(R.id.team_list_toolbar);
        // The title is the second entry of main_item_list.
        String title = getResources().getStringArray(R.array.main_item_list)[1];
        setUpToolbar(title, toolbar.getId());
        // setUpToolbar reads the navigation icon before enabling the up button, so the icon that
        // button adds is tinted here.
        Drawable navigationIcon = toolbar.getNavigationIcon();
        if (navigationIcon != null) {
            navigationIcon.setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(ThemeManager.getOverlayColor(), BlendModeCompat.SRC_IN));
        }
        // Dark themes use app_color_dark for the button; other themes use the primary colour.
        int actionColor = ThemeManager.isDarkTheme() ? ContextCompat.getColor(this, R.color.app_color_dark) : ThemeManager.getPrimaryColor();
        FloatingActionButton floatingActionButton = (FloatingActionButton) findViewById(R.id.team_list_fab);
        floatingActionButton.setBackgroundTintList(ColorStateList.valueOf(actionColor));
        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public final void onClick(View view) {
                Analytics.shared.logTeamCreated(TeamBuilderActivity.this);
                Intent intent = new Intent(TeamBuilderActivity.this.getBaseContext(), TeamEditorActivity.class);
                // The default name numbers the new team one past the current count, so with 3
                // teams the format gets 4.
                intent.putExtra("newTeamName", TeamBuilderActivity.this.getString(R.string.team_default_name, new Object[]{Integer.valueOf(TeamBuilderActivity.this.teams.size() + 1)}));
                TeamBuilderActivity.this.startActivityForResult(intent, 5310);
            }
        });
        findViewById(R.id.team_root).setBackgroundColor(ThemeManager.getDividerColor());
        ((TextView) findViewById(R.id.team_label)).setTextColor(ThemeManager.getTextPrimaryColorValue());
        ((TextView) findViewById(R.id.team_empty)).setTextColor(ThemeManager.getTextPrimaryColorValue());
    }

    @Override
    protected void onResume() {
        // Teams are reloaded before super.onResume, which clears awaitingResult.
        setUpTeamList();
        // An empty list shows the team_empty label in place of the list.
        if (this.teams.isEmpty()) {
            TextView textView = findViewById(R.id.team_empty);
            textView.setVisibility(View.VISIBLE);
            RecyclerView recyclerView = findViewById(R.id.team_list_list);
            recyclerView.setVisibility(View.GONE);
        } else {
            TextView textView = findViewById(R.id.team_empty);
            textView.setVisibility(View.GONE);
            RecyclerView recyclerView = findViewById(R.id.team_list_list);
            recyclerView.setVisibility(View.VISIBLE);
        }
        super.onResume();
    }


    private final class TeamAdapter extends RecyclerView.Adapter<TeamAdapter.TeamViewHolder> {
        @Override
        public void onBindViewHolder(@NonNull TeamViewHolder holder, int position) {
            Team team = teams.get(position);
            holder.getNameText().setText(team.getName());
            // Holders are recycled, so the previous team's icons are removed before this team's
            // are added.
            holder.getContainer().removeAllViews();
            // A new listener is set on each bind so it captures the team now shown in this holder.
            holder.getItemLayout().setOnClickListener(new View.OnClickListener() {
                @Override // android.view.View.OnClickListener
                public final void onClick(View view) {
                    // The flag blocks a second tap from opening the editor again until onResume
                    // clears it.
                    if (!TeamBuilderActivity.this.isAwaitingResult()) {
                        TeamBuilderActivity.this.setAwaitingResult(true);
                        // The team's creation time is passed to the editor as its id.
                        long teamId = team.getCreatedAt();
                        Intent intent = new Intent(TeamBuilderActivity.this, TeamEditorActivity.class);
                        intent.putExtra("teamId", teamId);
                        TeamBuilderActivity.this.startActivityForResult(intent, 5310);
                    }
                }
            });
            int n = team.getMemberCount();
            for (int i = 0; i < n; i++) {
                BattlePokemon member = team.getMember(i);
                // Weight 1 on every icon splits the spare row width evenly among them.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
                ImageView imageView = new ImageView(TeamBuilderActivity.this.getBaseContext());
                // The lambda supplies the loader with the mini sprite for this member's Pokémon id
                // and form.
                new AsyncImageLoader("").loadAsync(TeamBuilderActivity.this, imageView, () -> {
                    IconManager.SpriteLoader iconManager = IconManager.spriteLoader;
                    Context baseContext = TeamBuilderActivity.this.getBaseContext();
                    return iconManager.loadMiniSprite(baseContext, member.getPokemonId(), member.getForm());
                });
                imageView.setLayoutParams(layoutParams);
                // A 48 dp minimum height keeps the row tall before a sprite is set.
                imageView.setMinimumHeight(DeviceUtils.dpToPx(48.0f));
                holder.getContainer().addView(imageView);
            }
            TextView emptyText = holder.getEmptyText();
            // The empty label is GONE unless the team has no Pokémon, then VISIBLE.
            int visibility = View.GONE;
            if (team.getMemberCount() == 0) {
                visibility = View.VISIBLE;
            }
            emptyText.setVisibility(visibility);

        }

        @NonNull
        @Override
        public TeamViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
            LayoutInflater layoutInflater = TeamBuilderActivity.this.getLayoutInflater();
            // Inflating with the parent and attachToRoot false gives the item its layout params,
            // and RecyclerView attaches the view itself.
            View inflate = layoutInflater.inflate(R.layout.item_team_preview2, viewGroup, false);
            return new TeamViewHolder(inflate);
        }

        @Override
        public int getItemCount() {
            return teams.size();
        }


        /**
         * Holds the views of one team row, looked up once when the holder is created.
         */
        public final class TeamViewHolder extends RecyclerView.ViewHolder {
            private final ConstraintLayout itemLayout;

            private final TextView emptyText;

            private final LinearLayout container;

            private final TextView nameText;

            public TeamViewHolder(@NonNull View view) {
                super(view);
                this.itemLayout = view.findViewById(R.id.team_viewer_item);
                this.container = view.findViewById(R.id.team_viewer_layout);
                this.nameText = view.findViewById(R.id.team_viewer_name);
                this.emptyText = view.findViewById(R.id.team_viewer_empty);
                // Theme colours are set once here, not on each bind.
                this.itemLayout.setBackgroundColor(ThemeManager.INSTANCE.getBackgroundColor());
                this.nameText.setTextColor(ThemeManager.getTextPrimaryColorValue());
                this.emptyText.setTextColor(ThemeManager.getTextPrimaryColorValue());
            }

            public final ConstraintLayout getItemLayout() {
                return this.itemLayout;
            }

            public final TextView getEmptyText() {
                return this.emptyText;
            }

            public final LinearLayout getContainer() {
                return this.container;
            }

            public final TextView getNameText() {
                return this.nameText;
            }

        }
    }
}
