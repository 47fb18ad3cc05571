/*
 * Editor page for a team member's level, happiness and gender, working on the BattlePokemon taken
 * from TeamEditorActivity's companion. The constructor inflates the layout, works out which gender
 * codes the species allows, binds three PkmnItem rows and registers itself as their click
 * listener. onClick opens a number picker or a choice list for the tapped row. Each confirming
 * button writes the new value straight into battlePkmn and then calls updateLabels to redraw all
 * three rows, so this class has no separate save step.
 */
package app.pokemon.detail;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.norrora.pocketdexter.R;
import com.norrora.pocketdexter.activities.TeamEditorActivity;
import com.norrora.pocketdexter.tools.ThemeManager;
import com.norrora.pocketdexter.ui.AlertDialogsKt;
import com.norrora.pocketdexter.ui.PkmnItem;

import app.pokemon.model.BattlePokemon;

public final class MiscEditorPage extends ViewHost implements View.OnClickListener {
    /**
     * Obtained from TeamEditorActivity.Companion in the constructor; every edit on this page is
     * written into it immediately.
     */
    private final BattlePokemon battlePkmn;
    /**
     * Gender codes offered in the gender dialog, derived in the constructor from the two ratios:
     * both zero gives {0}, only female positive gives {2}, only male positive gives {1}, and any
     * other combination gives {-1, 1, 2}; e.g. male 0 and female 8 leaves just 2. Dialog positions
     * map back to codes through this array.
     */
    private final int[] possibleGenders;
    private final Context context;
    private final PkmnItem levelItem, happinessItem, genderItem;
    private final TextView genderTitle;

    public MiscEditorPage(LayoutInflater inflater, ViewGroup container) {
        super();
        View rootView = inflater.inflate(R.layout.fragment_editor_misc, container, false);
        setRootView(rootView);
        Context ctx = inflater.getContext();
        this.context = ctx;
        battlePkmn = TeamEditorActivity.Companion.getBattlePkmn();
        // Only genders allowed by the species' gender ratios can be picked
        possibleGenders = (battlePkmn.getMaleRatio() == 0) & (battlePkmn.getFemaleRatio() == 0)
                ? new int[]{0}
                : (battlePkmn.getMaleRatio() == 0) & (battlePkmn.getFemaleRatio() > 0)
                ? new int[]{2}
                : (battlePkmn.getMaleRatio() > 0) & (battlePkmn.getFemaleRatio() == 0)
                ? new int[]{1}
                : new int[]{-1, 1, 2};
        View genderTitleView = getRootView().findViewById(R.id.pkmn_editor_gender_title);
        genderTitle = (TextView) genderTitleView;
        View levelView = getRootView().findViewById(R.id.pkmn_editor_level);
        levelItem = (PkmnItem) levelView;
        View happinessView = getRootView().findViewById(R.id.pkmn_editor_happiness);
        happinessItem = (PkmnItem) happinessView;
        View genderView = getRootView().findViewById(R.id.pkmn_editor_gender);
        genderItem = (PkmnItem) genderView;
        genderTitle.setTextColor(ThemeManager.getTextPrimaryColorValue());
        // Row color follows the primary type, passed as type1 plus one.
        int themeColor = ThemeManager.getTypeColor(context, battlePkmn.getType1() + 1);
        String levelText = context.getString(R.string.pkmn_editor_level, battlePkmn.getBattleLevel());
        levelItem.bind(levelText, themeColor, false);
        String happinessText = context.getString(R.string.pkmn_editor_happiness, battlePkmn.getBattleHappiness());
        happinessItem.bind(happinessText, themeColor, false);
        String genderText = genderToString(battlePkmn.getGender());
        genderItem.bind(genderText, themeColor, false);
        // All three rows share this page as listener; onClick tells them apart by view id.
        levelItem.setOnClickListener(this);
        happinessItem.setOnClickListener(this);
        genderItem.setOnClickListener(this);
    }

    /**
     * Maps codes 0, 1 and 2 to the first three entries of R.array.genders and every other code,
     * including -1, to the fourth, so the array needs at least four entries.
     */
    private String genderToString(int gender) {
        String[] genders = context.getResources().getStringArray(R.array.genders);
        switch (gender) {
            case 0:
                return genders[0];
            case 1:
                return genders[1];
            case 2:
                return genders[2];
            default:
                return genders[3];
        }
    }

    @Override
    public void onClick(View v) {
        // A null view yields a null id and the click is ignored; ids other than the three rows
        // also return without showing a dialog.
        Integer id = v != null ? v.getId() : null;
        if (id != null) {
            AlertDialog.Builder dialog;
            int neutralTitle;
            DialogInterface.OnClickListener neutralListener;
            if (id == R.id.pkmn_editor_level) {
                final View pickerView = View.inflate(context, R.layout.popup_number_picker, null);
                final NumberPicker picker = (NumberPicker) (
                        pickerView.findViewById(R.id.popup_number_picker));
                // Level range is 1 to 100, and wrapping is turned off so scrolling stops at the
                // ends instead of jumping from 100 back to 1.
                picker.setMaxValue(100);
                picker.setMinValue(1);
                picker.setWrapSelectorWheel(false);
                picker.setValue(battlePkmn.getBattleLevel());
                dialog = AlertDialogsKt.createDarkDialog(context);
                dialog.setTitle(R.string.pkmn_editor_level_label);
                dialog.setView(pickerView);
                dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int i) {
                        battlePkmn.setBattleLevel(picker.getValue());
                        updateLabels();
                    }
                });
                dialog.setNegativeButton(R.string.cancel, null);
                // The neutral button is only chosen here and attached after the if chain, because
                // both number-picker dialogs share that step.
                neutralTitle = R.string.pkmn_editor_set_50;
                neutralListener = new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int i) {
                        battlePkmn.setBattleLevel(50);
                        updateLabels();
                    }
                };
            } else if (id == R.id.pkmn_editor_happiness) {
                final View pickerView = View.inflate(context, R.layout.popup_number_picker, null);
                final NumberPicker picker = (NumberPicker) (
                        pickerView.findViewById(R.id.popup_number_picker));
                // Happiness spans 0 to 255; unlike the level picker, wrapping is not changed here.
                picker.setMaxValue(255);
                picker.setMinValue(0);
                picker.setValue(battlePkmn.getBattleHappiness());
                dialog = AlertDialogsKt.createDarkDialog(context);
                dialog.setTitle(R.string.pkmn_editor_happiness_label);
                dialog.setView(pickerView);
                dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int i) {
                        battlePkmn.setBattleHappiness(picker.getValue());
                        updateLabels();
                    }
                });
                dialog.setNegativeButton(R.string.cancel, null);
                // The neutral button jumps straight to 255, the top of the picker range.
                neutralTitle = R.string.pkmn_editor_set_max;
                neutralListener = new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int i) {
                        battlePkmn.setBattleHappiness(255);
                        updateLabels();
                    }
                };
            } else if (id == R.id.pkmn_editor_gender) {
                // Labels are built in the same order as possibleGenders, so the chosen position
                // indexes straight back into that array.
                String[] genderNames = new String[possibleGenders.length];

                int i = 0;
                for (int length = genderNames.length; i < length; ++i) {
                    String genderName = genderToString(possibleGenders[i]);
                    genderNames[i] = genderName;
                }


                // Preselects the position whose code equals the current gender; if none matches,
                // e.g. gender 0 against {-1, 1, 2}, the first entry stays selected.
                int selected = 0;

                int counter = selected;
                for (int count = possibleGenders.length; counter < count; ++counter) {
                    if (possibleGenders[counter] == battlePkmn.getGender()) {
                        selected = counter;
                    }
                }

                dialog = AlertDialogsKt.createThemedDialog(context);
                dialog.setTitle(R.string.pkmn_editor_gender);
                // Picking an entry applies it at once and dismisses the dialog; there is no OK
                // button.
                dialog.setSingleChoiceItems(genderNames, selected, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        battlePkmn.setGender(possibleGenders[which]);
                        updateLabels();
                        dialog.dismiss();
                    }
                });
                dialog.setNegativeButton(R.string.cancel, null);
                dialog.show();
                // Returns before the shared neutral-button step, which this dialog does not use.
                return;
            } else {
                return;
            }

            dialog.setNeutralButton(neutralTitle, neutralListener);
            dialog.show();
        }
    }

    /**
     * Rewrites all three rows from battlePkmn rather than only the edited one, so every dialog can
     * call it after any change.
     */
    private void updateLabels() {
        PkmnItem item = levelItem;
        String text = context.getString(R.string.pkmn_editor_level,
                battlePkmn.getBattleLevel());
        item.setText(text);
        item = happinessItem;
        text = context.getString(R.string.pkmn_editor_happiness,
                battlePkmn.getBattleHappiness());
        item.setText(text);
        item = genderItem;
        text = genderToString(battlePkmn.getGender());
        item.setText(text);
    }
}
