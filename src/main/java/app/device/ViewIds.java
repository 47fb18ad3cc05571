package app.device;

import com.norrora.pocketdexter.R;

/**
 * View ids under the names the screens look them up with.
 */
public final class ViewIds {
    public static final int tool_ev_iv_level_value = R.id.tool_ev_iv_level_value;
    public static final int tool_ev_iv_nature = R.id.tool_ev_iv_nature;
    public static final int toolbar = R.id.toolbar;
    public static final int date = R.id.date;
    public static final int infoTitle = R.id.infoTitle;
    public static final int infoLinks = R.id.infoLinks;
    public static final int infoCredits = R.id.infoCredits;
    public static final int team_root = R.id.team_root;
    public static final int team_label = R.id.team_label;
    public static final int team_empty = R.id.team_empty;
    public static final int team_list_list = R.id.team_list_list;
}
