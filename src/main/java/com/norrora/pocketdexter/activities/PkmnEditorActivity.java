/*
 * Hosts a four-page editor for the team member that TeamEditorActivity currently holds, with a
 * TabLayout and a ViewPager kept in step. Each page is a SectionFragment whose section number
 * picks the view it builds: 0 the main PkmnEditorView, 1 and 2 an EvIvEditorView with its flag
 * true or false, and 3 a MiscEditorPage. The pager adapter records every fragment it hands out, so
 * activity results can be passed on to page 0's view. The caller learns the outcome from the
 * result: plain RESULT_OK on back, or RESULT_OK with action 1 for a delete.
 */
package com.norrora.pocketdexter.activities;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.BlendModeColorFilterCompat;
import androidx.core.graphics.BlendModeCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.pokemon.detail.EvIvEditorView;
import app.pokemon.detail.MiscEditorPage;
import app.pokemon.detail.PkmnEditorView;
import app.pokemon.detail.ViewHost;

import com.norrora.pocketdexter.R;
import com.norrora.pocketdexter.tools.AppSettings;
import com.norrora.pocketdexter.tools.ThemeManager;
import com.norrora.pocketdexter.ui.AlertDialogsKt;
import com.google.android.material.tabs.TabLayout;

public final class PkmnEditorActivity extends BaseActivity {
	
	/**
	 * Built in the constructor and set on the pager in onCreate; onActivityResult reads its
	 * fragment table to reach page 0.
	 */
	private final SectionPagerAdapter sectionsAdapter;
	
	public static final class SectionFragment extends androidx.fragment.app.Fragment {
		
		/**
		 * Shared factory with a private constructor, so pages are made through newInstance, which
		 * stores the section number in the fragment's arguments.
		 */
		public static final FragmentFactory factory = new FragmentFactory();
		
		/**
		 * Kept across view recreation: when the pager detaches and later reattaches this fragment,
		 * onCreateView returns the same host's root view, so the page keeps its state instead of
		 * building a new one.
		 */
		private ViewHost sectionView;
		
		public ViewHost getSectionView() {
			return this.sectionView;
		}
		
		@Override
		public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
			// Only a fragment without a host builds one; missing arguments fall back to section 0,
			// the main editor.
			ViewHost host = this.sectionView;
			if (host == null) {
				Bundle arguments = this.getArguments();
				int section;
				if (arguments != null) {
					section = arguments.getInt("section_number");
				} else {
					section = 0;
				}
				switch (section) {
				case 1:
					host = new EvIvEditorView(layoutInflater, viewGroup, true);
					break;
				case 2:
					host = new EvIvEditorView(layoutInflater, viewGroup, false);
					break;
				case 3:
					host = new MiscEditorPage(layoutInflater, viewGroup);
					break;
				default:
					// The main editor needs the activity, so building it from a fragment that is
					// not attached throws here.
					FragmentActivity activity = this.getActivity();
					if (activity == null) {
						throw new NullPointerException();
					}
					int language = AppSettings.getDefaultLanguage();
					// Intents the main editor asks to launch are started from this fragment with
					// request code 8380.
					ViewHost.IntentCallback callback = new ViewHost.IntentCallback() {
						@Override
						public void handleIntent(Intent intent) {
							SectionFragment.this.startActivityForResult(intent, 8380);
						}
					};
					host = new PkmnEditorView(activity, viewGroup, language, callback);
				}
			}
			this.sectionView = host;
			return host != null ? host.getRootView() : null;
		}
		
		public static final class FragmentFactory {
			
			private FragmentFactory() {
			}
			
			public final SectionFragment newInstance(int section) {
				SectionFragment f = new SectionFragment();
				Bundle args = new Bundle();
				args.putInt("section_number", section);
				f.setArguments(args);
				return f;
			}

		}
	}
	
	/**
	 * Fixed four-page adapter; with BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the visible page's
	 * fragment is moved to the resumed state.
	 */
	@SuppressLint("WrongConstant")
	private final class SectionPagerAdapter extends FragmentPagerAdapter  {
		
		private final int count;
		/**
		 * Indexed by page position and sized to match count; a slot stays null until that page has
		 * been created or restored.
		 */
		private SectionFragment[] fragments;
		
		public SectionPagerAdapter(FragmentManager fm) {
			super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
			this.count = 4;
			this.fragments = new SectionFragment[4];
		}
		
		@Override
		public int getCount() {
			return this.count;
		}
		
		@Override
		public Fragment getItem(int position) {
			// Every call builds a fresh fragment and overwrites the slot, so the table points at
			// the latest instance for that position.
			this.fragments[position] = SectionFragment.factory.newInstance(position);
			SectionFragment fragment = this.fragments[position];
			if (fragment != null) {
				return fragment;
			}
			throw new NullPointerException();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// A fragment restored after recreation comes back without getItem, so it is recorded
			// here too.
			this.fragments[position] = (SectionFragment) super.instantiateItem(container, position);
			return this.fragments[position];
		}
		
		/**
		 * Returns the live array; entries may be null for pages not yet instantiated.
		 */
		public final SectionFragment[] getFragments() {
			return this.fragments;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		ViewHost host;
		int info;
		SectionFragment fragment;
		// Only page 0 can hold a PkmnEditorView; if that page or its view has not been built yet,
		// nothing is forwarded.
		if ((fragment = this.sectionsAdapter.getFragments()[0]) != null) {
			host = fragment.getSectionView();
		} else {
			host = null;
		}
		if (host != null && host instanceof PkmnEditorView) {
			// Every result, whatever its request and result codes, is forwarded with info and data
			// read from the intent; a missing intent or extra reaches the editor as -1.
			if (intent != null) {
				info = intent.getIntExtra("info", -1);
			} else
				info = -1;
			int data = intent != null ? intent.getIntExtra("data", -1) : -1;
			((PkmnEditorView) host).onPickerResult(info, data);
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}
	
	@Override
	public void onBackPressed() {
		// Leaving by back reports RESULT_OK with no intent, which the caller can tell apart from a
		// delete because no action extra is set.
		this.setResult(RESULT_OK);
		super.onBackPressed();
	}
	
	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.activity_battle_pkmn_editor);
		// The tab indicator takes the color of the current team member's first type, shifted by
		// one before the lookup as the search rows also do.
		int primaryColor = ThemeManager.getTypeColor(this, TeamEditorActivity.Companion.getCurrentPkmn().getType1() + 1);
		Toolbar toolbar = this.findViewById(R.id.pkmn_editor_toolbar);
		setUpToolbar(null, toolbar.getId());
		Drawable icon = toolbar.getNavigationIcon();
		if (icon != null) {
			// SRC_IN recolors the navigation icon's opaque pixels to the overlay color while
			// keeping its shape.
			icon.setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(ThemeManager.getOverlayColor(), BlendModeCompat.SRC_IN));
		}
		findViewById(R.id.pkmn_editor_appbar).setBackgroundColor(ThemeManager.getActionColor());
		TabLayout tabView = this.findViewById(R.id.pkmn_editor_tabs);
		tabView.setSelectedTabIndicatorColor(primaryColor);
		ViewPager page = this.findViewById(R.id.pkmn_editor_pager);
		page.setAdapter(this.sectionsAdapter);
		page.setBackgroundColor(ThemeManager.INSTANCE.getBackgroundColor());
		// Two listeners link pager and tabs both ways: swiping moves the selected tab, and tapping
		// a tab moves the pager.
		page.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabView));
		tabView.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(page));
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		this.getMenuInflater().inflate(R.menu.menu_pkmn_editor, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		AlertDialog.Builder builder = AlertDialogsKt.createThemedDialog(this);
		if (menuItem.getItemId() == R.id.menu_pkmn_editor_delete) {
			builder.setMessage(R.string.team_delete_pkmn);
			builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
				@Override
				public final void onClick(DialogInterface dialogInterface, int which) {
					// Deletion is reported by the action extra set to 1 alongside RESULT_OK; the
					// activity closes only on yes, while no just dismisses the dialog.
					Intent deleteIntent = new Intent();
					deleteIntent.putExtra("action", 1);
					setResult(RESULT_OK, deleteIntent);
					finish();
				}
			});
			builder.setNegativeButton(R.string.no, null);
            
            builder.show();
			return true;
		} else {
			return super.onOptionsItemSelected(menuItem);
		}
	}

    /**
     * The adapter is made once per activity instance from its support fragment manager, before
     * onCreate attaches it to the pager.
     */
    public PkmnEditorActivity() {
        FragmentManager fragmentManager = this.getSupportFragmentManager();
        this.sectionsAdapter = new SectionPagerAdapter(fragmentManager);
    }
}
