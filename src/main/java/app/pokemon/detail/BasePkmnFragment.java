/*
 * Base for detail fragments built around one static PokemonData, currentPkmn, so setting it
 * through any instance or through the Companion changes what every subclass sees. bindPkmnHeader
 * fills a header layout from that shared object plus the name and species text passed in. Each
 * instance keeps its own header view and OnViewReadyListener, and notifyViewReady joins the two.
 * Lifecycle overrides record whether onCreate has run and call the subclass hook onPkmnReady when
 * the view is torn down.
 */
package app.pokemon.detail;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.norrora.pocketdexter.R;
import com.norrora.pocketdexter.tools.IconManager;
import com.norrora.pocketdexter.tools.ThemeManager;

import app.pokemon.model.PokemonData;

import java.util.Locale;

public abstract class BasePkmnFragment extends Fragment {
   /**
    * Static, so one value is shared by every fragment instance and the Companion; it must be set
    * before bindPkmnHeader runs, because that method dereferences it without a check.
    */
   public static PokemonData currentPkmn;
   public static final BasePkmnFragment.Companion COMPANION = new BasePkmnFragment.Companion();
   private boolean created;
   public View header;
   public BasePkmnFragment.OnViewReadyListener listener;
   /**
    * The language of the species names in the header; 8 is English.
    */
   private int pkmnLanguage = 8;

   public abstract int getLayoutId();

   public abstract void onPkmnReady();

   public final View getHeader() {
      return this.header;
   }

   public final boolean isCreated() {
      return this.created;
   }

   public final int getPkmnLanguage() {
      return this.pkmnLanguage;
   }

   /**
    * Fires only when both the header and the listener have been set, so setHeader and setListener
    * must come first; otherwise the call does nothing and is not retried later.
    */
   public void notifyViewReady() {
      View header = this.header;
      if (header != null) {
         BasePkmnFragment.OnViewReadyListener listener = this.listener;
         if (listener != null) {
            listener.onViewReady(header);
         }
      }
   }

   public final void setHeader(View header) {
      this.header = header;
   }

   /**
    * Everything except the name and species text comes from the static currentPkmn, not from the
    * arguments.
    */
   public final void bindPkmnHeader(View rootView, String pkmnName, String pkmnSpecies) {
      TextView name = (TextView)rootView.findViewById(R.id.item_pkmn_name);
      TextView number = (TextView)rootView.findViewById(R.id.item_pkmn_number);
      TextView species = (TextView)rootView.findViewById(R.id.item_pkmn_species);
      TextView type = (TextView)rootView.findViewById(R.id.item_pkmn_type);
      ImageView pkmn_icon = (ImageView)rootView.findViewById(R.id.item_pkmn_icon);
      IconManager.SpriteLoader spriteLoader = IconManager.spriteLoader;
      Context context = this.getContext();
      pkmn_icon.setImageDrawable(spriteLoader.loadSprite(context, currentPkmn.getPokemonId(), currentPkmn.getForm()));
      // Type values are shifted by one for resource lookups, so type1 0 selects the color named
      // background_1; a matching color resource must exist for each type value used, or
      // ContextCompat.getColor throws on the zero id that getIdentifier returns.
      int type1 = currentPkmn.getType1() + 1;
      // Background color follows the primary type unless the theme provides its own color
      int color = ThemeManager.getThemeId() != 2 ? ContextCompat.getColor(rootView.getContext(), this.getResources().getIdentifier("background_" + type1, "color", rootView.getContext().getPackageName())) : ThemeManager.getActionColor();
      ((ConstraintLayout)rootView.findViewById(R.id.item_pkmn_layout)).setBackgroundColor(color);
      name.setText(pkmnName);
      Locale locale = Locale.getDefault();
      // Pads to at least three digits: id 7 shows as 007, 151 stays 151, and 1000 prints all four
      // digits.
      String numberStr = String.format(locale, "%03d", currentPkmn.getPokemonId());
      number.setText(numberStr);
      species.setText(this.getResources().getString(R.string.pkmn_species, pkmnSpecies));
      String[] types = this.getResources().getStringArray(R.array.type_list);
      // type_list uses the same plus-one shift, so a type value of -1 would land on slot 0.
      String typeStr = types[currentPkmn.getType1() + 1];
      // A type2 of -1 means no second type; otherwise both names are joined, e.g. type1 0 and
      // type2 3 give types[1], a slash, then types[4].
      if (currentPkmn.getType2() != -1) {
         StringBuilder builder = new StringBuilder().append(typeStr).append(" / ");
         typeStr = builder.append(types[currentPkmn.getType2() + 1]).toString();
      }

      type.setText(typeStr);
      ThemeManager themeManager = ThemeManager.INSTANCE;
      int primaryTextColor = themeManager.getPrimaryTextColor(rootView.getContext(), 3);
      int secondaryTextColor = themeManager.getSecondaryTextColor(rootView.getContext(), 3);
      name.setTextColor(primaryTextColor);
      number.setTextColor(secondaryTextColor);
      species.setTextColor(secondaryTextColor);
      type.setTextColor(primaryTextColor);
   }

   public final void setListener(BasePkmnFragment.OnViewReadyListener listener) {
      this.listener = listener;
   }

   public final PokemonData getPkmn() {
      return currentPkmn;
   }

   /**
    * Writes the shared static field, so the change is seen by every fragment instance, not just
    * this one.
    */
   public final void setPkmn(PokemonData pkmn) {
      currentPkmn = pkmn;
   }

   public final void setPkmnLanguage(int pkmnLanguage) {
      this.pkmnLanguage = pkmnLanguage;
   }

   /**
    * created becomes true here and false again in onDestroy.
    */
   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // Opts the fragment into options-menu callbacks from its host.
      this.setHasOptionsMenu(true);
      this.created = true;
   }

   @Override
   public void onDestroy() {
      super.onDestroy();
      this.created = false;
   }

   /**
    * onPkmnReady runs every time onDestroyView does, not just once, so implementations must handle
    * repeated calls.
    */
   @Override
   public void onDestroyView() {
      super.onDestroyView();
      this.onPkmnReady();
   }

   /**
    * Reads the same static currentPkmn as getPkmn but needs no fragment instance.
    */
   public static final class Companion {
      private Companion() {
      }

      public final PokemonData getPkmn() {
         return BasePkmnFragment.currentPkmn;
      }
   }

   /**
    * Receives the header view from notifyViewReady once both header and listener exist.
    */
   public interface OnViewReadyListener {
      void onViewReady(View view);
   }
}
