/*
 * Builds the type-matchup and training detail page for the Pokémon held by
 * BasePkmnFragment.COMPANION. onCreateView first stores the context and builds the header. It then
 * loads the non-neutral matchups through loadTypes and lays them out in two grids with fillGrid.
 * Finally it fills in the training values and EV yields. The ctx and types fields are set in
 * onCreateView and read by the later steps, so those steps must run after it. Tapping a training
 * value opens a dialog that explains that value.
 */
package app.pokemon.detail;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.gridlayout.widget.GridLayout;

import app.device.DeviceUtils;
import app.pokemon.model.PokemonData;

import com.norrora.pocketdexter.R;
import com.norrora.pocketdexter.tools.AppSettings;
import com.norrora.pocketdexter.tools.ThemeManager;
import com.norrora.pocketdexter.tools.TypeChartLoader;
import com.norrora.pocketdexter.ui.AlertDialogsKt;
import com.norrora.pocketdexter.ui.EffectLabelView;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.HashMap;

public final class TypesFragment extends BasePkmnFragment implements View.OnClickListener {

    /**
     * Pairs of {type number, effect value} for every non-neutral matchup, sorted by effect
     * ascending; null until onCreateView runs loadTypes.
     */
    private ArrayList<int[]> types;
    /**
     * Set from the inflater at the start of onCreateView. fillGrid and onClick throw if it is
     * still null, and loadTypes then returns an empty list.
     */
    private Context ctx;
    private HashMap cache;
    private final int layoutId = 2;

    public TypesFragment() {
    }

    @Override
    public int getLayoutId() {
        return this.layoutId;
    }

    /**
     * Reads one effect value per type from TypeChartLoader and numbers the types from 1. For
     * example, effects {3, 5, 1} give [{2, 5}, {3, 1}], which the sort turns into [{3, 1}, {2,
     * 5}]. Any exception, including the one thrown for a missing context, is caught and the list
     * built so far is returned, so a load failure leaves the grids empty instead of crashing.
     */
    private final ArrayList<int[]> loadTypes() {
        ArrayList<int[]> list = new ArrayList<>();

        try {
            Context context = this.ctx;
            if (context != null) {
                int[] pokeTypes = TypeChartLoader.getPokemonStats(context, BasePkmnFragment.COMPANION.getPkmn());
                int count = pokeTypes.length;

                for (int index = 0; index < count; ++index) {
                    int effect = pokeTypes[index];
                    // 3 is the neutral value; only weaknesses and resistances are kept
                    if (effect != 3) {
                        list.add(new int[] {index + 1 ,effect});
                    }
                }

                // ValueComparator orders by the effect value, so each grid later lists its labels
                // from the lowest effect to the highest.
                CollectionsKt.sortWith(list, ValueComparator.INSTANCE);
                return list;
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("ctx");
                throw null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return list;
        }
    }

    /**
     * Adds one EffectLabelView per matchup to the grid: when weak is true it takes effects above
     * 3, otherwise effects below 3. Placement advances only for labels that are added, so skipped
     * entries leave no gaps. With four weak entries, the labels land at columns 0, 2 and 4 of row
     * 0, then at column 0 of row 1.
     */
    private final void fillGrid(boolean weak, GridLayout layout) {
        int TypeWidth = 2;
        // Four density-independent pixels converted to pixels for the current screen, used as
        // every margin of each label.
        int marginStep = DeviceUtils.dpToPx(4.0F);
        int block = 0;

        int rows = 0;
        ArrayList<int[]> typeList = this.types;
        if (typeList == null) {
            Intrinsics.throwUninitializedPropertyAccessException("types");
            throw null;
        } else {
            int i = 0;
            for (int count = typeList.size(); i < count; ++i) {
                typeList = this.types;
                if (typeList == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("types");
                    throw null;
                }
                int[] type = typeList.get(i);
                // Entries with fewer than two values are skipped, so the effect index is never
                // read past the end of a pair.
                if (type.length > 1 && (weak && type[1] > 3 || !weak && type[1] < 3)) {
                    Context context = this.ctx;
                    if (context == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("ctx");
                        throw null;
                    }

                    EffectLabelView label = new EffectLabelView(context);
                    label.setTypeAndEffect(type[0], type[1]);
                    GridLayout.LayoutParams _layout = new GridLayout.LayoutParams();
                    // Giving every label the same column weight of 1.0 lets the labels in a row
                    // share the spare width evenly.
                    _layout.columnSpec = GridLayout.spec(block, TypeWidth, 1.0F);
                    _layout.rowSpec = GridLayout.spec(rows);
                    _layout.setMargins(marginStep, marginStep, marginStep, marginStep);
                    // each label spans two columns; a row holds three labels
                    if (block == 4) {
                        block = 0;
                        ++rows;
                    } else {
                        block += TypeWidth;
                    }

                    layout.addView(label, _layout);
                }
            }
        }
    }

    @Override
    public void onPkmnReady() {
        HashMap map = this.cache;
        if (map != null) {
            map.clear();
        }
    }

    /**
     * Builds the header shown above the page. It uses the species name in the Pokémon language
     * that onCreateView sets first, and falls back to "?" when no name is found.
     */
    public View createSummaryView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        PokemonData.PokemonDataFinder companion = PokemonData.Companion;
        Context context = inflater.getContext();
        String speciesName = companion.getSpeciesName(context, BasePkmnFragment.COMPANION.getPkmn().getPokemonId(), this.getPkmnLanguage());
        String species = speciesName != null ? speciesName : "?";

        View v = inflater.inflate(R.layout.item_pkmn_summary, container, false);

        this.bindPkmnHeader(v, BasePkmnFragment.COMPANION.getPkmn().getName(), species);

        return v;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        // Stored before anything else because loadTypes, fillGrid, the EV loop and onClick all
        // read ctx.
        this.ctx = context;
        if (context == null) {
            Intrinsics.throwUninitializedPropertyAccessException("ctx");
            throw null;
        } else {
            this.setPkmnLanguage(AppSettings.getPkmnLanguage(context));
            // The header is stored with setHeader here and handed to the listener at the end of
            // this method.
            View header = this.createSummaryView(inflater, container, savedInstanceState);
            this.setHeader(header);

            View view = inflater.inflate(R.layout.fragment_pkmn_types, container, false);

            view.setBackgroundColor(ThemeManager.INSTANCE.getBackgroundColor());
            // Must run before fillGrid, which throws if types is still null.
            this.types = this.loadTypes();

            int color = ThemeManager.getTextPrimaryColorValue();
            GridLayout weakGrid = view.findViewById(R.id.pkmn_types_weak_layout);
            GridLayout strongGrid = view.findViewById(R.id.pkmn_types_strong_layout);

            // Both grids draw from the same sorted list; each call keeps only the entries on its
            // own side of the neutral value 3.
            this.fillGrid(true, weakGrid);
            this.fillGrid(false, strongGrid);

            TextView exp = view.findViewById(R.id.pkmn_types_exp_value);
            TextView happiness = view.findViewById(R.id.pkmn_types_happy_value);
            TextView capture = view.findViewById(R.id.pkmn_types_capture_value);
            TextView growth = view.findViewById(R.id.pkmn_types_growth_value);
            exp.setText(String.valueOf(BasePkmnFragment.COMPANION.getPkmn().getBaseExp()));
            happiness.setText(String.valueOf(BasePkmnFragment.COMPANION.getPkmn().getHappiness()));
            capture.setText(String.valueOf(BasePkmnFragment.COMPANION.getPkmn().getCatchRate()));
            // getGrowth is used directly as an index into exp_growth_short, so it must lie within
            // the bounds of that array.
            growth.setText(this.getResources().getStringArray(R.array.exp_growth_short)[BasePkmnFragment.COMPANION.getPkmn().getGrowth()]);
            // All four value views share this fragment as their click handler; onClick tells them
            // apart by view id.
            exp.setOnClickListener(this);
            happiness.setOnClickListener(this);
            capture.setOnClickListener(this);
            growth.setOnClickListener(this);
            exp.setTextColor(color);
            happiness.setTextColor(color);
            capture.setTextColor(color);
            growth.setTextColor(color);

            // Dark themes tint both cards with the divider color, and light themes tint them with
            // the action color.
            if (ThemeManager.isDarkTheme()) {
                ((CardView) view.findViewById(R.id.pkmn_types_card)).setCardBackgroundColor(ThemeManager.getDividerColor());
                ((CardView) view.findViewById(R.id.pkmn_types_training_card)).setCardBackgroundColor(ThemeManager.getDividerColor());
            } else {
                ((CardView) view.findViewById(R.id.pkmn_types_card)).setCardBackgroundColor(ThemeManager.getActionColor());
                ((CardView) view.findViewById(R.id.pkmn_types_training_card)).setCardBackgroundColor(ThemeManager.getActionColor());
            }

            ((TextView)view.findViewById(R.id.pkmn_types_title)).setTextColor(ThemeManager.getTextPrimaryColorValue());
            ((TextView)view.findViewById(R.id.pkmn_types_training)).setTextColor(ThemeManager.getTextPrimaryColorValue());
            Context currentCtx = this.ctx;
            if (currentCtx == null) {
                Intrinsics.throwUninitializedPropertyAccessException("ctx");
                throw null;
            } else {
                String[] strings = currentCtx.getResources().getStringArray(R.array.ev_chatty);
                LinearLayout evLayout = view.findViewById(R.id.pkmn_types_ev_layout);
                int i = 0;

                // EV slot i uses the i-th template of ev_chatty, so that array needs at least as
                // many entries as getEvYields, and each template must accept one integer. Zero
                // yields are skipped. For example, yields {0, 2, 0, 0, 0, 1} produce two lines:
                // template 1 formatted with 2, and template 5 formatted with 1.
                for(int evCount = BasePkmnFragment.COMPANION.getPkmn().getEvYields().length; i < evCount; ++i) {
                    int ev = BasePkmnFragment.COMPANION.getPkmn().getEvYields()[i];

                    if (ev != 0) {
                        Context labelCtx = this.ctx;
                        if (labelCtx == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("ctx");
                            throw null;
                        }

                        TextView evText = new TextView(labelCtx);
                        String template = strings[i];
                        String res = String.format(template, ev);
                        evText.setText(res);
                        evText.setTextColor(color);
                        evLayout.addView(evText);
                    }
                }

                ((TextView)view.findViewById(R.id.pkmn_types_weak_title)).setTextColor(color);
                ((TextView)view.findViewById(R.id.pkmn_types_strong_title)).setTextColor(color);
                ((TextView)view.findViewById(R.id.pkmn_types_exp)).setTextColor(color);
                ((TextView)view.findViewById(R.id.pkmn_types_happy)).setTextColor(color);
                ((TextView)view.findViewById(R.id.pkmn_types_capture)).setTextColor(color);
                ((TextView)view.findViewById(R.id.pkmn_types_growth)).setTextColor(color);
                ((TextView)view.findViewById(R.id.pkmn_types_ev)).setTextColor(color);

                // Passes the header built earlier to the listener, if one is set, so the host can
                // show it.
                BasePkmnFragment.OnViewReadyListener _listener = this.listener;
                if (_listener != null) {
                    _listener.onViewReady(this.getHeader());
                }

                return view;
            }
        }
    }

    /**
     * Shows an explanation dialog for the tapped training value.
     */
    @Override
    public void onClick(View v) {
        Context context = this.ctx;
        if (context == null) {
            Intrinsics.throwUninitializedPropertyAccessException("ctx");
            throw null;
        } else {
            AlertDialog.Builder builder = AlertDialogsKt.createThemedDialog(context);
            Integer viewId = null;
            if (v != null) {
                viewId = v.getId();
            }

            // Maps the view id to a title string; a null view or any other id gives -1.
            int title = viewId != null && viewId == R.id.pkmn_types_exp_value ? R.string.pkmn_base_exp: (viewId != null && viewId == R.id.pkmn_types_happy_value ? R.string.pkmn_base_happy : (viewId != null && viewId == R.id.pkmn_types_capture_value ? R.string.pkmn_base_catch : (viewId != null && viewId == R.id.pkmn_types_growth_value ? R.string.pkmn_base_growth : -1)));

            Integer viewId1 = null;
            if (v != null) {
                viewId1 = v.getId();
            }

            int msg = viewId1 != null && viewId1 == R.id.pkmn_types_exp_value ? R.string.pkmn_base_exp_message : (viewId1 != null && viewId1 == R.id.pkmn_types_happy_value ? R.string.pkmn_base_happy_message : (viewId1 != null && viewId1 == R.id.pkmn_types_capture_value ? R.string.pkmn_base_catch_message : (viewId1 != null && viewId1 == R.id.pkmn_types_growth_value ? R.string.pkmn_base_growth_message : -1)));
            // Title and message are set only when both are known; otherwise the dialog still
            // appears, with only the OK button.
            if (title != -1 && msg != -1) {
                builder.setTitle(title);
                builder.setMessage(msg);
            }

            builder.setPositiveButton("OK", null);
            builder.show();
        }
    }

    /**
     * Once the view is gone, the cache is cleared through onPkmnReady.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.onPkmnReady();
    }
}
