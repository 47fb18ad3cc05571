/*
 * Computes an analysis of one saved team and shows it in two swappable fragments. onCreate loads
 * the team named by the "teamId" extra, refreshes each member's stats, then walks every member's
 * moves and stats once to fill static results: move-class counts, per-type coverage entries,
 * per-type weakness totals, and six truncated stat averages with their min, max and mean.
 * StatsFragment and MovesFragment are static nested classes that read those static fields
 * directly, so the fields must be filled before either fragment builds its view. The bottom
 * navigation swaps the fragments, and the options menu builds a text report from the same results.
 */
package com.norrora.pocketdexter.activities;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentTransaction;

import app.pokemon.model.Move;
import app.pokemon.model.BattlePokemon;
import app.pokemon.model.PokemonData;
import app.pokemon.model.Team;

import com.norrora.pocketdexter.R;
import com.norrora.pocketdexter.tools.AppSettings;
import com.norrora.pocketdexter.tools.TeamHelper;
import com.norrora.pocketdexter.tools.ThemeManager;
import com.norrora.pocketdexter.tools.TypeChartLoader;
import com.norrora.pocketdexter.ui.AlertDialogsKt;
import com.norrora.pocketdexter.ui.StatBar;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Acts as its own bottom-navigation listener, so onNavigationItemSelected decides which fragment
 * fills the view stub.
 */
public final class AnalysisActivity extends BaseActivity implements BottomNavigationView.OnNavigationItemSelectedListener {

	/**
	 * Move-class counters, one per class returned by Move.getClassId; MovesFragment prints them as
	 * they stand after onCreate.
	 */
	private static int physicalCount         = 0;
	private static int specialCount          = 0;
	private static int statusCount           = 0;
	/**
	 * Largest and smallest of the six per-stat averages, passed to every StatBar as its scale;
	 * minValue starts at Integer.MAX_VALUE so the first average always replaces it.
	 */
	private static int maxValue              = 0;
	private static int minValue              = Integer.MAX_VALUE;
	/**
	 * Holds the sum of the six averages during onCreate, then their integer mean;
	 * buildWeaknessReport uses it as the baseline.
	 */
	private static int total                 = 0;
	private        Team team                 = null;

	/**
	 * Per-stat sums across members during onCreate, then divided in place into per-stat averages,
	 * indexed 0..5 in the order passed to getStat.
	 */
	private static final int[]                      statAverages = new int[6];
	/**
	 * Starts as 18 per-type weakness sums and is then replaced by a shorter array holding only the
	 * 1-based indices of types whose sum is positive; StatsFragment sizes its grid from this
	 * second form.
	 */
	private static int[]                      weakTypes    = new int[18];
	/**
	 * One CoverageEntry per type slot, filled in onCreate; entry k is displayed with type_list
	 * index k + 1.
	 */
	private static final ArrayList<CoverageEntry> coverage     = new ArrayList<>(18);

	/**
	 * Applies the stats of a freshly built copy of each team member to that member.
	 */
	private void syncTeamItems() {
		// The stats copied here are the ones summed later in onCreate, so this must run before the
		// accumulation loop.
		for( int i = 0; i < team.getMemberCount(); i++ ) {
			BattlePokemon p = team.getMember( i );
			// A new PokemonData is built from the member's id and form, and only its stats are
			// kept; the member's existing stats are overwritten.
			PokemonData  min = new PokemonData( this , p.getPokemonId(), p.getForm(), true, false, false);
			p.getStats().copyFrom( min.getStats() );
		}
	}

	/**
	 * Replaces the content fragment displayed in the view stub.
	 */
	private void showFragment( Fragment fragment )
	{
		FragmentTransaction fragmentTransaction =
				getSupportFragmentManager().beginTransaction();
		// replace removes whatever fragment is in the stub, so at most one analysis fragment is
		// shown at a time.
		fragmentTransaction.replace( R.id.analysis_view_stub , fragment );
		fragmentTransaction.commit();
	}

	/**
	 * Collects reason codes, maps each known code to a string resource and appends them in order;
	 * with no reasons it returns the "ok" string instead.
	 */
	private String buildWeaknessReport()
	{
		ArrayList<Integer> reasons = new ArrayList<>();
		// 80% of the mean stat average, truncated. Example: averages 100, 80, 70, 90, 60, 110 sum
		// to 510, total is 85, threshold is 68, so only index 4 (60) is flagged.
		int threshold = (int) ( total * .8f );

		for( int i = 0; i < statAverages.length; i++ )
		{
			if( statAverages[ i ] < threshold )
				reasons.add( i );
		}

		boolean lackMoves = false;
		// Reason 10 is added at most once, on the first member found with fewer than four moves.
		for( int i = 0; i < team.getMemberCount(); i++ )
		{
			BattlePokemon member = team.getMember( i );
			if( !lackMoves && member.getMoves().size() < 4 )
			{
				reasons.add( 10 );
				lackMoves = true;
			}
		}


		StringBuilder stringBuilder = new StringBuilder();

		for( Integer i : reasons )
		{
			if( i == null )
				continue;

			// Codes with no matching branch fall through to the final else and add nothing to the
			// text.
			int id = 0;

			if( i == 0 )
				id = R.string.team_analysis_lack_hp;
			else if( i == 1 )
				id = R.string.team_analysis_lack_atk;
			else if( i == 2 )
				id = R.string.team_analysis_lack_def;
			else if( i == 3 )
				id = R.string.team_analysis_lack_atk_sp;
			else if( i == 4 )
				id = R.string.team_analysis_lack_def_sp;
			else if( i == 5 )
				id = R.string.team_analysis_lack_speed;
			else if( i == 10 )
				id = R.string.team_analysis_lack_moves;
			else if( i == 11 )
			{
				stringBuilder.append( "\nNormal type is not covered" );
				continue;
			} else
				continue;
			stringBuilder.append( getString( id ) );
		}

		// The choice is made on the reason list, not on the built text, so any reason at all
		// suppresses the "ok" message.
		String report = reasons.size() == 0 ? getString( R.string.team_analysis_result_ok ) : stringBuilder.toString();
		return report;
	}

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		setContentView( R.layout.activity_analysis );

// The results are static, so start from scratch on every creation
		coverage.clear();
		weakTypes = new int[18];
		Arrays.fill( statAverages , 0 );
		maxValue = 0;
		minValue = Integer.MAX_VALUE;
		total = 0;
		physicalCount = specialCount = statusCount = 0;

		// -1 is the default for a missing extra, so an intent without "teamId" takes the failure
		// path.
		long teamId = getIntent().getLongExtra( "teamId" , -1 );

		if( teamId != -1 )
			team = TeamHelper.loadTeam( this , teamId );
		else {
			// Returns before any fragment is shown, leaving the static results in their reset
			// state.
			activityFailed(null, "teamId");
			return;
		}

		int defaultLangId = AppSettings.getDefaultLanguage();

		syncTeamItems();
// Initialize coverage array
		for (int i = 0; i < 18; i++) {
			// All 18 entries are created up front so coverage.get(k) below is valid for every k
			// from 0 to 17.
			coverage.add(new CoverageEntry());
		}

// For each team member
		for (int i = 0; i < team.getMemberCount(); i++) {
			BattlePokemon member = team.getMember(i);

// For each of the member's moves
			for (int moveCount = member.getMoves().size(), j = 0; j < moveCount; j++) {
				Move move = member.getMoves().get(j);

				Move details = Move.query.findById(this, move.getId(), defaultLangId);

				if (details == null) {
					// Fails the whole activity on the first move whose details cannot be found;
					// results accumulated so far are not shown.
					activityFailed(null, "move_" + move.getId());
					return;
				}

// Determine the move class (status, physical or special) and increment the respective counter
				switch (details.getClassId()) {
                    // Only class 0 is counted as status and only class 1 as physical; any other
                    // class id is counted as special.
                    case 0:
                        statusCount++;
                        break;
                    case 1:
                        physicalCount++;
                        break;
                    default:
                        specialCount++;
                        break;
                }

// Check if any move offers super effective coverage for each type
				if (details.getClassId() != 0) {
					for (int k = 0; k < 18; k++) {
						// The move's type is shifted by one before lookup, while the defending
						// index k runs 0..17; a result equal to 4 records this member and move on
						// entry k, and the same type can collect several pairs.
						if (TypeChartLoader.getEffectiveness(this, k, details.getType() +1) == 4) {
							coverage.get(k).addCoverage(member.getDisplayName(), details.getName());
						}
					}
				}
			}

// Accumulate the member's stats
			for (int k = 0; k < 6; k++) {
				statAverages[k] += member.getStats().getStat(k);
			}

// Accumulate the member's per-type weakness scores
			try {
				// lets the compiler accept the IOException handler below
				if (false) {
					throw (IOException) null;
				}
				// Each member adds (value - 3) to the matching type slot, so members can cancel
				// out. Example: values 5 and 2 on one slot give 2 + (-1) = 1, which is positive
				// and marks that type.
				int[] stats = TypeChartLoader.getPokemonStats(this, member);
				for (int k = 0; k < stats.length; k++) {
					weakTypes[k] += stats[k] - 3;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

// Count the number of weak types (positive effectiveness)
		int weakTypeCount = 0;
		for (int value : weakTypes) {
			if (value > 0) {
				weakTypeCount++;
			}
		}

// Create an array containing the indices of weak types
		int indexLower = 0;
		int[] weakTypesIndices = new int[weakTypeCount];
		for (int i = 0; i < weakTypes.length; i++) {
			if (weakTypes[i] > 0) {
				// The stored index is shifted by one, and StatsFragment uses it unchanged as an
				// index into type_list and the type colors.
				weakTypesIndices[indexLower++] = i + 1; // 1-based index
			}
		}

// Replace the weakTypes array
		weakTypes = weakTypesIndices;

// Determine the maximum, minimum, and average stat values
		for (int i = 0; i < 6; i++) {
			// Integer division truncates. An empty team divides by one, so its averages stay 0.
			statAverages[i] /= Math.max(1, team.getMemberCount());

			// Min and max are taken over the truncated averages, so the StatBars and the report
			// see the same rounded values.
			if (statAverages[i] > maxValue) {
				maxValue = statAverages[i];
			}

			if (statAverages[i] < minValue) {
				minValue = statAverages[i];
			}

			total += statAverages[i];
		}
		// Integer mean of the six averages, e.g. 510 / 6 = 85.
		total /= 6;

		BottomNavigationView bottomNavigationView = findViewById(R.id.analysis_navigation);
		bottomNavigationView.setOnNavigationItemSelectedListener(this);
		bottomNavigationView.setBackgroundColor(ThemeManager.getActionColor());

		// Shown last so the fragment reads fully computed static fields.
		showFragment( new StatsFragment() );
	}

	/**
	 * Shows the weak types as colored pills and animates six stat bars against the shared min and
	 * max; all values come from the activity's static fields.
	 */
	public static final class StatsFragment extends Fragment {

		@Override
		public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
		{
			final Context ctx = inflater.getContext();
			View          v   = inflater.inflate( R.layout.fragment_analyze_stats , container , false );
			TextView txt;

			txt = v.findViewById( R.id.fragment_analyze_stats_weak );
			txt.setTextColor( ThemeManager.getTextPrimaryColorValue() );
			txt = v.findViewById( R.id.fragment_analyze_stats_title );
			txt.setTextColor( ThemeManager.getTextPrimaryColorValue() );

			GridView gridLayout = v.findViewById( R.id.fragment_analyze_stats_layout );
			gridLayout.setAdapter( new BaseAdapter() {
				@Override
				public int getCount()
				{
					// After onCreate, weakTypes holds only the weak type indices, so an analysis
					// with no weak types gives an empty grid.
					return weakTypes.length;
				}

				@Override
				public Object getItem( int position )
				{
					return null;
				}

				@Override
				public long getItemId( int position )
				{
					return 0;
				}

				@Override
				public View getView( int position , View convertView , ViewGroup parent )
				{
					Resources res = ctx.getResources();
					int type = weakTypes[ position ];
					int bg = ThemeManager.getTypeColor( ctx , type );
					int fg = ThemeManager.getFontTypeColor( ctx , type );
					// A new TextView is built for each call, so convertView is not reused here.
					TextView item = new TextView( StatsFragment.this.requireContext() );
					item.setLayoutParams( new LinearLayout.LayoutParams( -2,-2 ) );
					item.setText( res.getStringArray( R.array.type_list )[ type ] );
					item.setBackgroundResource( R.drawable.pill_background_large );
					item.setBackgroundTintList( ColorStateList.valueOf( bg ) );
					item.setEllipsize( TextUtils.TruncateAt.MARQUEE );
					item.setTextColor( fg );
					item.setSingleLine( true );
					item.setMaxLines( 1 );
					return item;
				}
			} );

			StatBar stat1 , stat2 , stat3 , stat4 , stat5 , stat6;
			stat1 = v.findViewById( R.id.fragment_analyze_stats_1 );
			stat2 = v.findViewById( R.id.fragment_analyze_stats_2 );
			stat3 = v.findViewById( R.id.fragment_analyze_stats_3 );
			stat4 = v.findViewById( R.id.fragment_analyze_stats_4 );
			stat5 = v.findViewById( R.id.fragment_analyze_stats_5 );
			stat6 = v.findViewById( R.id.fragment_analyze_stats_6 );

			// Each bar gets its own average plus the team-wide min and max, and its stat index
			// 0..5.
			stat1.animate( ctx , statAverages[ 0 ] , minValue , maxValue , 0 );
			stat2.animate( ctx , statAverages[ 1 ] , minValue , maxValue , 1 );
			stat3.animate( ctx , statAverages[ 2 ] , minValue , maxValue , 2 );
			stat4.animate( ctx , statAverages[ 3 ] , minValue , maxValue , 3 );
			stat5.animate( ctx , statAverages[ 4 ] , minValue , maxValue , 4 );
			stat6.animate( ctx , statAverages[ 5 ] , minValue , maxValue , 5 );

			ImageView infoWeak = v.findViewById( R.id.fragment_analyze_stats_weak_info );
			ImageView info     = v.findViewById( R.id.fragment_analyze_stats_info );

			infoWeak.setImageTintList( ColorStateList.valueOf( ThemeManager.getTextPrimaryColor() ) );
			// Both info icons only show a fixed title and message from string resources.
			infoWeak.setOnClickListener( new View.OnClickListener() {
				@Override
				public void onClick( View v )
				{
					AlertDialog.Builder builder = AlertDialogsKt.createThemedDialog( ctx);
					builder.setTitle( R.string.team_analysis_moves_team_weakness );
					builder.setMessage( R.string.team_analysis_moves_team_weakness_message );
					builder.setPositiveButton( "OK" , null );
					builder.show();
				}
			} );

			info.setImageTintList( ColorStateList.valueOf( ThemeManager.getTextPrimaryColor() ) );
			info.setOnClickListener( new View.OnClickListener() {
				@Override
				public void onClick( View v )
				{
					AlertDialog.Builder builder = AlertDialogsKt.createThemedDialog( ctx);
					builder.setTitle( R.string.team_analysis_moves_average );
					builder.setMessage( R.string.team_analysis_moves_average_message );
					builder.setPositiveButton( "OK" , null );
					builder.show();
				}
			} );

			return v;
		}
	}

	/**
	 * Shows the move-class counts and an 18-cell type coverage grid with a check or cross per
	 * type; tapping a cell shows that type's description.
	 */
	public static final class MovesFragment extends Fragment {

		@Override
		public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
		{
			View v = inflater.inflate( R.layout.fragment_analyze_moves , container , false );
			TextView textView = v.findViewById( R.id.fragment_analyze_moves_class );
			textView.setTextColor( ThemeManager.getTextPrimaryColorValue() );

			textView = v.findViewById( R.id.fragment_analyze_moves_coverage );
			textView.setTextColor( ThemeManager.getTextPrimaryColorValue() );

			TextView moveStatus = v.findViewById( R.id.fragment_analyze_moves_status );
			TextView movePhysical = v.findViewById( R.id.fragment_analyze_moves_physical );
			TextView moveSpecial = v.findViewById( R.id.fragment_analyze_moves_special );

			// Each count is formatted into its string resource as a format argument.
			moveStatus.setText( getString( R.string.team_analysis_moves_status , statusCount ) );
			movePhysical.setText( getString( R.string.team_analysis_moves_physical , physicalCount ) );
			moveSpecial.setText( getString( R.string.team_analysis_moves_special , specialCount ) );

			moveStatus.setTextColor( ThemeManager.getTextPrimaryColorValue() );
			movePhysical.setTextColor( ThemeManager.getTextPrimaryColorValue() );
			moveSpecial.setTextColor( ThemeManager.getTextPrimaryColorValue() );


			ImageView info = v.findViewById( R.id.fragment_analyze_moves_cover_info );
			info.setImageTintList( ColorStateList.valueOf( ThemeManager.getTextPrimaryColor() ) );
			info.setOnClickListener( new View.OnClickListener() {
				@Override
				public void onClick( View v )
				{
					AlertDialog.Builder builder = AlertDialogsKt.createThemedDialog( inflater.getContext() );
					builder.setTitle( R.string.team_analysis_moves_coverage );
					builder.setMessage( R.string.team_analysis_moves_coverage_info );
					builder.setPositiveButton("OK", null);
					builder.show();
				}
			} );

			GridView grid = v.findViewById( R.id.fragment_analyze_moves_layout );

			grid.setAdapter( new BaseAdapter() {
				@Override
				public int getCount()
				{
					// Always 18 after a successful onCreate, since every type slot gets an entry
					// whether covered or not.
					return coverage.size();
				}

				@Override
				public Object getItem( int position )
				{
					return null;
				}

				@Override
				public long getItemId( int position )
				{
					return 0;
				}

				@Override
				public View getView( int position , View convertView , ViewGroup parent )
				{
					// Rows are inflated only when no recycled view is offered; every field is then
					// reset below, so recycled rows show no stale data.
					if( convertView == null )
						convertView = inflater.inflate( R.layout.item_move_cover , parent , false );

					TextView  type = convertView.findViewById( R.id.item_move_type );
					ImageView icon = convertView.findViewById( R.id.item_move_check );
					Resources res  = getResources();
					// position + 1 matches the one-based type index used for type_list and the
					// type colors, while position itself indexes coverage.
					int       bg   = ThemeManager.getTypeColor( inflater.getContext() , position + 1);
					int       fg   = ThemeManager.getFontTypeColor( inflater.getContext() , position + 1);

					type.setBackgroundResource( R.drawable.pill_background_large );
					// The AND keeps the color's RGB and clears the low alpha bits, so an opaque
					// color (alpha 0xFF) becomes alpha 0xE0.
					type.setBackgroundTintList( ColorStateList.valueOf( bg & 0xE0ffffff ) );
					type.setText( res.getStringArray( R.array.type_list )[ position + 1 ] );
					type.setEllipsize( TextUtils.TruncateAt.MARQUEE );
					type.setTextColor( fg );
					type.setSingleLine( true );
					type.setMaxLines( 1 );

					int colorId;
					if( coverage.get( position ).isCovered() )
						colorId = R.color.team_type_covered;
					else
						colorId = R.color.team_type_not_covered;

					// drawable resource ids for the covered / not covered icon
					icon.setImageResource( coverage.get( position ).isCovered() ?
							R.drawable.ic_check_black_24dp : R.drawable.ic_clear_black_24dp );
					icon.setImageTintList( ColorStateList.valueOf( ResourcesCompat.getColor( res , colorId , null) ) );

					return convertView;
				}

			} );

			grid.setOnItemClickListener( new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick( AdapterView<?> parent , View view , int position , long id )
				{
					AlertDialog.Builder builder = AlertDialogsKt.createThemedDialog( inflater.getContext());

					// The grid position maps straight to the coverage entry, the same index used
					// for the cell's icon.
					CoverageEntry entry = coverage.get( position );
					builder.setMessage( entry.describe( inflater.getContext() ) );
					builder.setPositiveButton( "OK" , null );
					builder.show();
				}
			} );

			return v;
		}
	}

	@Override
	public boolean onCreateOptionsMenu( Menu menu )
	{
		getMenuInflater().inflate( R.menu.menu_analysis , menu );
		return super.onCreateOptionsMenu( menu );
	}

	@Override
	public boolean onOptionsItemSelected( MenuItem item )
	{
		// The report is built for any menu item, but shown only for the report item.
		String report = buildWeaknessReport();
		if( item.getItemId() == R.id.menu_analysis_report )
		{
			AlertDialog.Builder builder = AlertDialogsKt.createThemedDialog( this);
			builder.setTitle( R.string.team_analysis_moves_report );
			builder.setMessage( report );
			builder.setPositiveButton( "OK" , null );
			builder.show();
		}
		// Always defers to the superclass, so the return value reflects its handling rather than
		// the dialog.
		return super.onOptionsItemSelected( item );
	}

	@Override
	public boolean onNavigationItemSelected( MenuItem menuItem )
	{
		Fragment fragment;

		// Each selection builds a new fragment instance; both read the same static results, so
		// switching tabs does not recompute anything.
		switch( menuItem.getItemId() )
		{
			case R.id.menu_analysis_moves:
				fragment = new MovesFragment();
				break;

			case R.id.menu_analysis_stats:
				fragment = new StatsFragment();
				break;

			default:
				// Returning false leaves the current fragment in place and tells the navigation
				// view not to select the item.
				return false;
		}

		showFragment(fragment);
		return true;
	}

	/**
	 * Records whether any move covers one type and which member and move did so; pokemon and moves
	 * are parallel lists filled together.
	 */
	static final class CoverageEntry {
		private boolean         covered = false;
		private final ArrayList<String> pokemon = new ArrayList<>(0),
				                  moves = new ArrayList<>(0);

		public void addCoverage( String pkmn , String move )
		{
			// Coverage only ever turns on; nothing in this class resets it.
			covered = true;
			pokemon.add( pkmn );
			moves.add( move );
		}

		public boolean isCovered()
		{
			return covered;
		}

		public String describe( Context ctx )
		{
			String text;

			// Only the first recorded pair is described, even when several members or moves cover
			// the type.
			if( covered )
				text = ctx.getString( R.string.team_analysis_moves_covered_message ,
						pokemon.get( 0 ) , moves.get( 0 ) );
			else
				text = ctx.getString( R.string.team_analysis_moves_not_covered_message );
			return text;
		}
	}
}
