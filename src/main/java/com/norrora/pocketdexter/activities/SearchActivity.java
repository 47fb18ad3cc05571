/*
 * Lets the user look up a species by name or national number and returns the chosen one to the
 * calling activity. Each change to the search text stores the query and reruns refreshResults,
 * which clears the shared results list, fills it from the pkmn_data database through SqlTool and
 * addResult, and then shows either the list or an info message. Intent extras shape the search: a
 * ban array that can exclude a group of forms, and showDefault, which lists the first entries at
 * start. Tapping a row returns its national id and form id with RESULT_OK; back returns
 * RESULT_CANCELED.
 */
package com.norrora.pocketdexter.activities;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.pokemon.model.Ability;
import app.pokemon.model.Pokemon;

import com.norrora.pocketdexter.R;
import com.norrora.pocketdexter.tools.AppSettings;
import com.norrora.pocketdexter.tools.PkmnDatabaseHelper;
import com.norrora.pocketdexter.tools.IconManager;
import com.norrora.pocketdexter.tools.SqlTool;
import com.norrora.pocketdexter.tools.ThemeManager;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.collections.ArraysKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import java.util.ArrayList;

public final class SearchActivity extends BaseActivity {
	
	/**
	 * Set from the ban extra and starts empty, so the contains checks never see null; the queries
	 * only look at whether it holds 256.
	 */
	private int[] banned;
	
	/**
	 * Both views are looked up on first use, which must come after setContentView in onCreate, or
	 * findViewById finds nothing.
	 */
	private final Lazy infoView;
	
	private final Lazy listView;
	
	/**
	 * Picks which localized name column is searched and read back.
	 */
	private int localeIndex;
	/**
	 * Shared between refreshResults, which rebuilds it, and ResultsAdapter, which reads it by
	 * position.
	 */
	private final ArrayList<Pokemon> results;
	private final ResultsAdapter adapter;
	
	/**
	 * Updated on every text change before refreshResults runs; starts empty rather than null so
	 * its length can always be read.
	 */
	private String query;
	
	/**
	 * Rows for which Pokemon.factory.create returns null are skipped, so the list can be shorter
	 * than the row count.
	 */
	private final void addResult(SqlTool sqlTool, String str) {
		Pokemon pkmnInfo = Pokemon.factory.create(this, sqlTool, str);
		if (pkmnInfo != null) {
			this.results.add(pkmnInfo);
		}
	}
	
	/**
	 * Example: id 25 with an empty ban list gives "_id=25 AND form_id<>768"; form 768 is excluded
	 * from every search, and when the ban list holds 256 four more clauses drop form ids 256
	 * through 259.
	 */
	private final String buildIdSelection(int id) {
		StringBuilder sb = new StringBuilder("_id=");
		sb.append(id);
		sb.append(" AND ");
		sb.append("form_id");
		sb.append("<>");
		sb.append(768);
		if (ArraysKt.contains(this.banned, 256)) {
			sb.append(" AND ");
			sb.append("form_id");
			sb.append("<>");
			sb.append(256);
			sb.append(" AND ");
			sb.append("form_id");
			sb.append("<>");
			sb.append(257);
			sb.append(" AND ");
			sb.append("form_id");
			sb.append("<>");
			sb.append(258);
			sb.append(" AND ");
			sb.append("form_id");
			sb.append("<>");
			sb.append(259);
		}
		String selection = sb.toString();
		return selection;
	}
	
	/**
	 * Builds a substring match on the given column with the same form exclusions as
	 * buildIdSelection. Example: text ab"c on column c gives c LIKE "%ab""c%" AND form_id<>768.
	 */
	private final String buildNameSelection(String text, String column) {
		StringBuilder sb = new StringBuilder();
		sb.append(column);
		sb.append(" LIKE \"%");
		// double quotes are doubled so the text stays inside the quoted literal
		sb.append(text.replace("\"", "\"\""));
		sb.append("%\"");
		sb.append(" AND ");
		sb.append("form_id");
		sb.append("<>");
		sb.append(768);
		if (ArraysKt.contains(this.banned, 256)) {
			sb.append(" AND ");
			sb.append("form_id");
			sb.append("<>");
			sb.append(256);
			sb.append(" AND ");
			sb.append("form_id");
			sb.append("<>");
			sb.append(257);
			sb.append(" AND ");
			sb.append("form_id");
			sb.append("<>");
			sb.append(258);
			sb.append(" AND ");
			sb.append("form_id");
			sb.append("<>");
			sb.append(259);
		}
		String selection = sb.toString();
		return selection;
	}
	
	@Override
	public void onBackPressed() {
		// Backing out returns RESULT_CANCELED with no intent, so the caller gets no id or form.
		setResult(RESULT_CANCELED);
		super.onBackPressed();
	}
	
	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		this.localeIndex = AppSettings.getPkmnLanguage(this);
		this.setContentView(R.layout.activity_search);
		ConstraintLayout layout = this.findViewById(R.id.search_layout);
		layout.setBackgroundColor(ThemeManager.getDividerColor());
		// Without a ban extra the empty default stays, so no extra forms are excluded.
		int[] intArrayExtra = this.getIntent().getIntArrayExtra("ban");
		if (intArrayExtra != null) {
			this.banned = intArrayExtra;
		}
		SearchView searchBar = this.findViewById(R.id.search_view_bar);
		searchBar.setQueryHint(getString(R.string.search_hint));
		searchBar.setIconifiedByDefault(false);
		searchBar.requestFocusFromTouch();
		// Submitting adds nothing because every keystroke already runs the search; returning false
		// leaves submit to the SearchView's default handling.
		searchBar.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				return false;
			}
			
			@Override
			public boolean onQueryTextChange(String newText) {
				query = newText;
				// An empty string takes the normal query path; only the literal showDefault
				// switches to the default list.
				refreshResults("");
				return true;
			}
		});
		// The icon and text views inside the AppCompat SearchView are reached by their ids to
		// apply the theme colors.
		ImageView searchIcon = searchBar.findViewById(R.id.search_mag_icon);
		searchIcon.setImageTintList(ColorStateList.valueOf(ThemeManager.getTextPrimaryColor()));
		AutoCompleteTextView searchText = (SearchView.SearchAutoComplete) searchBar.findViewById(R.id.search_src_text);
		searchText.setTextColor(ThemeManager.getTextPrimaryColorValue());
		searchText.setHintTextColor(ThemeManager.getTextSecondaryColor());
		// The enter-name prompt shows until the first search replaces it.
		TextView info = this.getInfoView();
		info.setVisibility(View.VISIBLE);
		this.getInfoView().setText(R.string.search_enter_name);
		this.getInfoView().setTextColor(ThemeManager.getTextPrimaryColorValue());
		ViewGroup group = this.getListView();
		// The list stays hidden until a search produces rows.
		group.setVisibility(View.GONE);
		RecyclerView recyclerView = this.getListView();
		recyclerView.setAdapter(this.adapter);
		recyclerView = this.getListView();
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		recyclerView = this.getListView();
		recyclerView.setItemAnimator(new DefaultItemAnimator());
		recyclerView = this.getListView();
		recyclerView.setLayoutAnimation(AnimationUtils.loadLayoutAnimation(this, R.anim.recycler_animation));
		// With showDefault, the screen opens on the entries below national id 10 instead of an
		// empty prompt.
		if (this.getIntent().getBooleanExtra("showDefault", false)) {
			this.refreshResults("showDefault");
		}
	}
	
	/**
	 * The argument only selects the mode: showDefault lists every row with _id under 10, anything
	 * else searches this.query.
	 */
	private final void refreshResults(String str) {
		ViewGroup group;
		TextView info;
		if (!"showDefault".equals(str)) {
			// An all-digit query of up to nine digits, always in int range, is treated as a national
			// number; a longer one is searched as a name and finds nothing.
			if (this.query.length() > 0 && this.query.matches("^[\\d]{1,9}$")) {
				// Example: "025" parses to 25 and finds the rows for that national number.
				int id = Integer.parseInt(this.query);
				this.results.clear();
				// A new SqlTool is opened for each search; the callback calls addResult once per
				// row the cursor moves to, in _id order.
				final SqlTool sqlTool = new SqlTool(this, "pkmn_data");
				final String localeColumn = PkmnDatabaseHelper.languageName(this.localeIndex);
				sqlTool.query(new String[]{"_id", "form_id", "type1", "type2",
						"ability1", "ability2", "ability_hidden", localeColumn}, this.buildIdSelection(id),
						"_id", null, new Function1<Cursor, Unit>() {
							@Override
							public Unit invoke(Cursor cursor) {
								while (cursor.moveToNext()) {
									addResult(sqlTool, localeColumn);
								}
								return Unit.INSTANCE;
							}
						});
				// No row for that number hides the list and shows the no-result message.
				if (this.results.size() == 0) {
					group = this.getListView();
					group.setVisibility(View.GONE);
					info = this.getInfoView();
					info.setVisibility(View.VISIBLE);
					this.getInfoView().setText(R.string.search_no_result);
					return;
				}
			} else {
				// Text shorter than the search_min_chars resource only hides the list and shows
				// the prompt, without running a query.
				if (this.query.length() < this.getIntegerResource(R.integer.search_min_chars)) {
					group = this.getListView();
					group.setVisibility(View.GONE);
					info = this.getInfoView();
					info.setVisibility(View.VISIBLE);
					this.getInfoView().setText(R.string.search_enter_name);
					return;
				}
				this.results.clear();
				final SqlTool sqlTool = new SqlTool(this, "pkmn_data");
				final String localeColumn = PkmnDatabaseHelper.languageName(this.localeIndex);
				String[] columns = new String[]{"_id", "form_id", "type1", "type2",
						"ability1", "ability2", "ability_hidden", localeColumn};
				// The query text may match anywhere within the name in the current language
				// column.
				sqlTool.query(columns, this.buildNameSelection(this.query, localeColumn),
						"_id", null, new Function1<Cursor, Unit>() {
							@Override
							public Unit invoke(Cursor cursor) {
								while (cursor.moveToNext()) {
									addResult(sqlTool, localeColumn);
								}
								return Unit.INSTANCE;
							}
						});
				if (this.results.size() == 0) {
					group = this.getListView();
					group.setVisibility(View.GONE);
					info = this.getInfoView();
					info.setVisibility(View.VISIBLE);
					this.getInfoView().setText(R.string.search_no_result);
					return;
				}
			}
		} else {
			// The default list has no empty check, so it shows the list view even if nothing came
			// back.
			this.results.clear();
			final SqlTool sqlTool = new SqlTool(this, "pkmn_data");
			final String localeColumn = PkmnDatabaseHelper.languageName(this.localeIndex);
			sqlTool.query(new String[]{"_id", "form_id", "type1", "type2",
					"ability1", "ability2", "ability_hidden", localeColumn}, "_id < 10",
					"_id", null, new Function1<Cursor, Unit>() {
						@Override
						public Unit invoke(Cursor cursor) {
							while (cursor.moveToNext()) {
								addResult(sqlTool, localeColumn);
							}
							return Unit.INSTANCE;
						}
					});
		}
		// Shared ending for every search that found rows, and for the default list: show the list,
		// redraw all rows, hide the info text.
		group = this.getListView();
		group.setVisibility(View.VISIBLE);
		this.adapter.notifyDataSetChanged();
		info = this.getInfoView();
		info.setVisibility(View.GONE);
	}

    public SearchActivity() {
        this.infoView = LazyKt.lazy(
            new Function0<TextView>() {
                @Override
                public TextView invoke() {
                    return (TextView) findViewById(R.id.search_view_info);
                }
            });
        this.listView = LazyKt.lazy(
            new Function0<RecyclerView>() {
                @Override
                public RecyclerView invoke() {
                    return (RecyclerView) findViewById(R.id.search_view_list);
                }
            });
        this.results = new ArrayList<>();
        this.adapter = new ResultsAdapter();
        // Defaults match an intent without extras: nothing banned and an empty query.
        this.banned = new int[0];
        this.query = "";
    }
    
    private final TextView getInfoView() {
		Lazy lazyView = this.infoView;
		return (TextView) lazyView.getValue();
	}
    
    private final RecyclerView getListView() {
		Lazy lazyView = this.listView;
		return (RecyclerView) lazyView.getValue();
	}
    
	private final class ResultsAdapter extends RecyclerView.Adapter
			<SearchActivity.ResultsAdapter.ResultHolder> {
		
		@Override
		public void onBindViewHolder(ResultHolder viewHolder, int position) {
			// Reads the shared results list, so rows are bound only after refreshResults has
			// filled it and notified the adapter.
			final Pokemon pkmnInfo = results.get(position);
			viewHolder.getNicknameView().setText(pkmnInfo.getDisplayName(SearchActivity.this));
			
			StringBuilder sb = new StringBuilder();
			// Joins ability names with a comma after every name but the last; abilities A and B
			// show as "A, B", and a single ability shows alone.
			int index = 0;
			for (Ability ability : pkmnInfo.getAbilities()) {
				int next = index + 1;
				sb.append(ability.getName());
				if (index != pkmnInfo.getAbilities().size() - 1) {
					sb.append(", ");
				}
				index = next;
			}
			int primaryColor = ThemeManager.getTypeColor(SearchActivity.this,
					pkmnInfo.getPrimaryType() + 1);
			boolean isDualType = pkmnInfo.isDualType();
			final int secondaryColor;
			// A single-type entry tints both header images with its one type color.
			if (isDualType) {
				secondaryColor = ThemeManager.getTypeColor(SearchActivity.this, pkmnInfo.getSecondaryType() + 1);
			} else {
				secondaryColor = primaryColor;
			}
			viewHolder.getHeader1().setImageTintList(ColorStateList.valueOf(primaryColor));
            viewHolder.getHeader2().setImageTintList(ColorStateList.valueOf(secondaryColor));
			viewHolder.getAbilityView().setText(sb);
			ImageView iconView = viewHolder.getIconView();
			IconManager.SpriteLoader loader = IconManager.spriteLoader;
			Context context = SearchActivity.this.getBaseContext();
			// The mini sprite is picked by national id and form id, the same pair returned on tap.
			Drawable drawable = loader.loadMiniSprite(
					context, pkmnInfo.getNationalId(), pkmnInfo.getFormId());
			iconView.setImageDrawable(drawable);
			viewHolder.getLayout().setOnClickListener(new View.OnClickListener() {
				@Override
				public final void onClick(View view) {
					// Choosing a row returns id and form extras with RESULT_OK and closes the
					// search.
					Intent intent = new Intent();
					
					intent.putExtra("id", pkmnInfo.getNationalId());
					intent.putExtra("form", pkmnInfo.getFormId());
					SearchActivity.this.setResult(RESULT_OK, intent);
					SearchActivity.this.finish();
				}
			});
		}
		
		@Override
		public ResultHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
			View view = SearchActivity.this.getLayoutInflater().
					inflate(R.layout.item_team_editor_pkmn, viewGroup, false);
			return new ResultHolder(view);
		}
		
		@Override
		public int getItemCount() {
			return results.size();
		}
		
		private final class ResultHolder extends RecyclerView.ViewHolder {
			
			private final ConstraintLayout layout;
			private final ImageView icon;
			private final TextView nickname;
			private final TextView ability;
			private final ImageView header1;
			private final ImageView header2;
			
			public final TextView getAbilityView() {
				return this.ability;
			}
			
			public final ImageView getHeader1() {
				return this.header1;
			}
			
			public final ImageView getHeader2() {
				return this.header2;
			}
			
			public final ImageView getIconView() {
				return this.icon;
			}
			
			public final ConstraintLayout getLayout() {
				return this.layout;
			}
			
			public final TextView getNicknameView() {
				return this.nickname;
			}
			
			public ResultHolder(View view) {
				super(view);
				View iv = view.findViewById(R.id.item_pkmn_layout);
				this.layout = (ConstraintLayout) iv;
				iv = view.findViewById(R.id.item_pkmn_icon);
				this.icon = (ImageView) iv;
				iv = view.findViewById(R.id.item_pkmn_nickname);
				this.nickname = (TextView) iv;
				iv = view.findViewById(R.id.item_pkmn_ability);
				this.ability = (TextView) iv;
				iv = view.findViewById(R.id.item_pkmn_header_1);
				this.header1 = (ImageView) iv;
				iv = view.findViewById(R.id.item_pkmn_header_2);
				this.header2 = (ImageView) iv;
				// Theme colors are applied once when the holder is made, and the expand control of
				// the shared item layout is hidden for search rows.
				this.layout.setBackgroundColor(ThemeManager.getBackgroundTint());
				this.nickname.setTextColor(ThemeManager.getTextPrimaryColorValue());
				this.ability.setTextColor(ThemeManager.getTextPrimaryColorValue());
				iv = view.findViewById(R.id.item_pkmn_expand);
				iv.setVisibility(View.GONE);
			}
		}
	} 
}
