/*
 * Shows the moves a Pokémon can learn as a list, with a floating menu of three sort actions.
 * onCreateView sets the name language and summary header, stores the Pokémon's two types and a
 * filter mode taken from its stat bias, and wires the RecyclerView to the inner adapter. It then
 * starts PkmnMovesLoader, whose callback runs refreshContent to swap the spinner for the list or
 * the empty message. The binder highlights moves that share a type and fit the filter mode, and a
 * tapped row opens MoveDetails with the move id.
 */
package app.pokemon.detail;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.pokemon.model.Move;
import app.pokemon.model.PokemonData;

import com.norrora.pocketdexter.R;
import com.norrora.pocketdexter.activities.MoveDetails;
import com.norrora.pocketdexter.tools.AppSettings;
import com.norrora.pocketdexter.tools.PkmnMovesLoader;
import com.norrora.pocketdexter.tools.ThemeManager;
import com.norrora.pocketdexter.tools.IconManager;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

import java.util.HashMap;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.math.MathKt;

/**
 * Moves tab for the current Pokémon. Every row reads straight from
 * `COMPANION.getPkmn().getLearnableMoves()`, so sorting that list reorders the rows.
 */
public final class PkmnMovesFragment extends BasePkmnFragment {
    /**
     * Returned as-is by getLayoutId; nothing else here reads it.
     */
    private final int pageType = 3;
    /**
     * One adapter lasts for the fragment's lifetime; it holds no copy of the moves, so
     * getItemCount and binding see the current shared list.
     */
    private final PkmnMovesFragment.MoveAdapter adapter = new MoveAdapter();
    private Context context;
    private ProgressBar progressBar;
    private TextView noMovesView;
    private RecyclerView recyclerView;
    private FloatingActionMenu fab;
    /**
     * Written only by tintMenuColor; it feeds the FAB and sort-button colors and the text color of
     * highlighted rows, so it must be set before onCreateView colors the buttons.
     */
    private int menuColor;
    private int type1;
    private int type2;
    /**
     * -1 means no stat bias and every move qualifies; 1 means physical bias and only class id 1
     * qualifies; 3 means special bias and only class id 2 qualifies.
     */
    private int filterMode;
    /**
     * May be null, which onPkmnReady checks before clearing it.
     */
    private HashMap viewCache;

    // Derives the menu color from the type color, darkened or lightened to fit the theme.
    private void tintMenuColor() {
        // Reads `type1`, which `onCreateView` sets from the first type, so this must run
        // after that assignment.
        this.menuColor = ThemeManager.getTypeColor(this.context, this.type1 + 1);
        float[] hsv = new float[3];
        Color.colorToHSV(this.menuColor, hsv);
        // Hue stays; dark themes raise saturation by 30% capped at 1 and fix brightness at 0.4,
        // e.g. saturation 0.8 becomes 1.0 rather than 1.04.
        if (ThemeManager.isDarkTheme()) {
            hsv[1] = Math.min(1.0F, hsv[1] * 1.3F);
            hsv[2] = 0.4F;
        } else {
            // Light themes keep 30% of the saturation and fix brightness at 0.8, giving a pale
            // tint, e.g. saturation 0.9 becomes 0.27.
            hsv[1] *= 0.3F;
            hsv[2] = 0.8F;
        }

        this.menuColor = Color.HSVToColor(hsv);
    }

    /**
     * Run by the loader's callback once moves are loaded; it uses the progress bar, empty view,
     * FAB and recycler view found in onCreateView.
     */
    private final void refreshContent() {
        this.progressBar.setVisibility(View.GONE);
        if (COMPANION.getPkmn().getLearnableMoves().isEmpty()) {
            this.noMovesView.setVisibility(View.VISIBLE);
            // With nothing to sort, the sort menu is hidden with animation.
            this.fab.hideMenuButton(true);
        } else {
            this.noMovesView.setVisibility(View.GONE);
            this.fab.showMenuButton(true);
            this.adapter.notifyDataSetChanged();
            // Replays recycler_animation so rows animate in after the full rebind.
            this.recyclerView.scheduleLayoutAnimation();
        }

    }

    @Override
    public void onPkmnReady() {
        // onDestroyView also calls this, so clearing the cache doubles as teardown.
        HashMap cache = this.viewCache;
        if (cache != null) {
            cache.clear();
        }

    }

    @Override
    public int getLayoutId() {
        return this.pageType;
    }

    public View inflateSummary(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
        View view = inflater.inflate(R.layout.item_pkmn_summary, group, false);
        PokemonData.PokemonDataFinder pokemonData = PokemonData.Companion;
        // The name lookup depends on `getPkmnLanguage()`, which `onCreateView` sets before
        // calling this method.
        String pokemonName = pokemonData.getSpeciesName(inflater.getContext(), COMPANION.getPkmn().getPokemonId(), this.getPkmnLanguage());
        // Unknown species names fall back to "?" so the header still gets text.
        if (pokemonName == null) {
            pokemonName = "?";
        }

        this.bindPkmnHeader(view, COMPANION.getPkmn().getName(), pokemonName);
        return view;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
        this.context = inflater.getContext();
        this.setPkmnLanguage(AppSettings.getPkmnLanguage(this.context));
        this.setHeader(this.inflateSummary(inflater, group, bundle));
        View v = inflater.inflate(R.layout.fragment_pkmn_moves, group, false);
        // The app's default language goes to the loader for move data, separately from the name
        // language used in the header.
        int language = AppSettings.getDefaultLanguage();
        // `type1` gets the first type and `type2` the second. The binder compares each
        // move's type with both.
        this.type1 = COMPANION.getPkmn().getType1();
        this.type2 = COMPANION.getPkmn().getType2();
        // Physical bias is checked first, so a Pokémon with both biases gets 1; one with only
        // special bias gets 3, and one with neither gets -1.
        this.filterMode = !COMPANION.getPkmn().getStats().hasPhysicalBias() ? (COMPANION.getPkmn().getStats().hasSpecialBias() ? 3 : -1) : 1;
        this.recyclerView = (RecyclerView) v.findViewById(R.id.pkmn_moves_list);
        this.recyclerView.addItemDecoration(new DividerItemDecoration(this.context, DividerItemDecoration.VERTICAL));
        this.recyclerView.setBackgroundColor(ThemeManager.INSTANCE.getBackgroundColor());
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this.context));
        this.recyclerView.setItemAnimator(new DefaultItemAnimator());
        LayoutAnimationController layoutAnimation = AnimationUtils.loadLayoutAnimation(this.context, R.anim.recycler_animation);
        this.recyclerView.setLayoutAnimation(layoutAnimation);
        this.recyclerView.setAdapter(this.adapter);
        this.noMovesView = (TextView) v.findViewById(R.id.pkmn_moves_none);
        this.noMovesView.setTextColor(ThemeManager.getTextPrimaryColorValue());
        this.progressBar = (ProgressBar) v.findViewById(R.id.pkmn_moves_loading);
        // When loading finishes, the callback runs refreshContent to reveal the list or the empty
        // message.
        PkmnMovesLoader loader = new PkmnMovesLoader(new Function0<Unit>() {
            @Override
            public Unit invoke() {
                refreshContent();
                return Unit.INSTANCE;
            }
        });
        loader.load(this.context, COMPANION.getPkmn(), language);
        // Must follow the type1 assignment and precede the FAB coloring below, which copies
        // menuColor.
        this.tintMenuColor();
        int fabIconColor = this.menuColor;
        int rippleColorRes;
        // Theme ids 1 and 3 use app_color_dark for ripples and pressed sort buttons; every other
        // id uses app_color_darker.
        switch (ThemeManager.getThemeId()) {
            case 1:
            case 3:
                rippleColorRes = R.color.app_color_dark;
                break;
            default:
                rippleColorRes = R.color.app_color_darker;
        }

        int rippleColor = ContextCompat.getColor(this.context, rippleColorRes);
        this.fab = (FloatingActionMenu) v.findViewById(R.id.pkmn_moves_fab);
        this.fab.setMenuButtonColorNormal(fabIconColor);
        this.fab.setMenuButtonColorPressed(fabIconColor);
        this.fab.setMenuButtonColorRipple(rippleColor);
        this.fab.setClosedOnTouchOutside(true);
        // Starts hidden without animation; refreshContent shows it only when the Pokémon has
        // moves.
        this.fab.hideMenuButton(false);
        FloatingActionButton fabAlpha = (FloatingActionButton) v.findViewById(R.id.pkmn_moves_sort_alpha);
        fabAlpha.setImageResource(R.drawable.sort_alpha);
        fabAlpha.setColorPressed(rippleColor);
        fabAlpha.setColorNormal(fabIconColor);
        fabAlpha.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Sorts the shared list in place by name, closes the menu with animation, and
                // rebinds all rows because every position may have changed.
                CollectionsKt.sortWith(COMPANION.getPkmn().getLearnableMoves(), NameComparator.INSTANCE);
                fab.close(true);
                adapter.notifyDataSetChanged();
            }
        });
        FloatingActionButton fabMethod = (FloatingActionButton) v.findViewById(R.id.pkmn_moves_sort_method);
        fabMethod.setImageResource(R.drawable.sort_method);
        fabMethod.setColorPressed(rippleColor);
        fabMethod.setColorNormal(fabIconColor);
        fabMethod.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Same steps as the name sort, ordered by learn method, then level, then name.
                CollectionsKt.sortWith(COMPANION.getPkmn().getLearnableMoves(), MethodComparator.INSTANCE);
                fab.close(true);
                adapter.notifyDataSetChanged();
            }
        });
        FloatingActionButton fabType = (FloatingActionButton) v.findViewById(R.id.pkmn_moves_sort_type);
        fabType.setImageResource(R.drawable.type_filter);
        fabType.setColorPressed(rippleColor);
        fabType.setColorNormal(fabIconColor);
        fabType.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Same steps, ordered by type id, then name.
                CollectionsKt.sortWith(COMPANION.getPkmn().getLearnableMoves(), TypeComparator.INSTANCE);
                fab.close(true);
                adapter.notifyDataSetChanged();
            }
        });
        // The listener inherited from the base fragment receives the summary header stored earlier
        // by setHeader.
        OnViewReadyListener viewReadyListener = this.listener;
        if (viewReadyListener != null) {
            viewReadyListener.onViewReady(this.getHeader());
        }

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Reuses onPkmnReady to clear viewCache once the view is gone.
        this.onPkmnReady();
    }

    /**
     * Row count and row contents come from the shared learnable-moves list by position, so that
     * list must not change size without a notify call.
     */
    private final class MoveAdapter extends RecyclerView.Adapter<MoveAdapter.MoveViewHolder> {
        @Override
        public int getItemCount() {
            return COMPANION.getPkmn().getLearnableMoves().size();
        }

        @Override
        public void onBindViewHolder(MoveViewHolder viewHolder, int index) {
            // The position captured here is read again in the click listener, so a sort must
            // rebind rows, as each sort button does, or a tap would open whichever move now sits
            // at that index.
            final int adapterPosition = viewHolder.getAdapterPosition();
            viewHolder.setRowClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    Intent detailsIntent = new Intent(context, MoveDetails.class);
                    // The list is read at tap time; only the position is fixed at bind time.
                    detailsIntent.putExtra("moveId", COMPANION.getPkmn().getLearnableMoves().get(adapterPosition).getId());
                    PkmnMovesFragment.this.startActivity(detailsIntent);
                }
            });

            Move move = null;
            try {
                move = COMPANION.getPkmn().getLearnableMoves().get(adapterPosition);
                boolean sameType;
                if (move.getType() != type1 && move.getType() != type2) {
                    sameType = false;
                } else {
                    sameType = true;
                }

                boolean match;
                // E.g. filter mode 1 with a class 2 move gives false, so that move is not
                // highlighted even when its type matches.
                if (filterMode == -1 || filterMode == 1 && move.getClassId() == 1 || filterMode == 3 && move.getClassId() == 2) {
                    match = true;
                } else {
                    match = false;
                }

                // The learn method is a bit flag; its bit index selects the description.
                int learnMethod = 0;
                if (move.getLastLearnMethod() != 0) {
                    // E.g. method 4: ln 4 / ln 2 = 2, rounded and plus one gives index 3; method 1
                    // gives index 1, and method 0 keeps index 0.
                    learnMethod = MathKt.roundToInt(Math.log(move.getLastLearnMethod()) / (float) Math.log(2.0F)) + 1;
                }

                String methodText;
                // Non-zero indexes take the array entry as it is; index 0 uses its entry as a
                // format string filled with the last learn level.
                if (learnMethod != 0) {
                    methodText = context.getResources().getStringArray(R.array.learn_methods)[learnMethod];
                } else {
                    String methodFormat = context.getResources().getStringArray(R.array.learn_methods)[learnMethod];
                    methodText = String.format(methodFormat, move.getLastLearnLevel());
                }

                viewHolder.getNameView().setText(move.getName());
                viewHolder.getTypeView().setText(methodText);
                // Bold text in menuColor marks a move that shares a type and fits the filter mode.
                if (sameType && match) {
                    viewHolder.getNameView().setTypeface(Typeface.DEFAULT_BOLD);
                    viewHolder.getNameView().setTextColor(menuColor);
                } else {
                    // The explicit reset is needed because a recycled holder may still carry the
                    // bold style and color from an earlier highlighted row.
                    viewHolder.getNameView().setTypeface(null, Typeface.NORMAL);
                    viewHolder.getNameView().setTextColor(ThemeManager.getTextPrimaryColorValue());
                }

                // The icon shows the move's type, loaded by type id through the shared sprite
                // loader.
                viewHolder.getIconView().setImageBitmap(IconManager.spriteLoader.loadTypeIcon(context, move.getType()));
            } catch (Exception e) {
                String moveId;
                if (move != null) {
                    moveId = String.valueOf(move.getId());
                } else {
                    moveId = "(move is null)";
                }

                e.addSuppressed(new Exception("Error creating move view for pkmn " + COMPANION.getPkmn().getPokemonId() + " with move " + moveId));
                e.printStackTrace();
                // The recycled row would otherwise keep an earlier move's text and icon.
                viewHolder.getNameView().setText(move != null ? move.getName() : "");
                viewHolder.getTypeView().setText("");
                viewHolder.getIconView().setImageDrawable(null);
            }
        }

        @Override
        public MoveViewHolder onCreateViewHolder(ViewGroup parent, int type) {
            // Inflates with attachToRoot false because the RecyclerView adds the row itself.
            View v = PkmnMovesFragment.this.getLayoutInflater().inflate(R.layout.item_move, parent, false);
            return new MoveViewHolder(v);
        }

        /**
         * Looks up the row's views once at creation so binding does not repeat findViewById.
         */
        public final class MoveViewHolder extends RecyclerView.ViewHolder {
            private final LinearLayout rowLayout;
            private final TextView nameView;
            private final TextView typeView;
            private final ImageView iconView;

            public final void setRowClickListener(View.OnClickListener listener) {
                this.rowLayout.setOnClickListener(listener);
            }

            public final TextView getNameView() {
                return this.nameView;
            }

            public final TextView getTypeView() {
                return this.typeView;
            }

            public final ImageView getIconView() {
                return this.iconView;
            }

            public MoveViewHolder(View itemView) {
                super(itemView);
                this.rowLayout = (LinearLayout) itemView.findViewById(R.id.item_move_layout);
                this.nameView = (TextView) itemView.findViewById(R.id.item_move_name);
                this.typeView = (TextView) itemView.findViewById(R.id.item_move_type);
                this.iconView = (ImageView) itemView.findViewById(R.id.item_move_icon);
                // Secondary text color is set once here, since binding changes only the name's
                // color.
                this.typeView.setTextColor(ThemeManager.getTextSecondaryColor());
            }
        }
    }
}
