/*
 * Shows a dialog listing teams two per row beneath an "all teams" row, and reports the tapped team
 * to a listener. setTeams supplies a flat array, and getTeamsList pairs it into rows after a row
 * of two empty-id Teams. FavoriteTeamAdapter renders those rows through TeamViewHolder. The id
 * stored in CustomData is state that every part shares: isSelected compares ids against it to
 * highlight cells, reSetFavTeam and refreshTeam may clear it, and onResume scrolls to the row that
 * holds it. initComponent sizes and places the dialog window, and it runs from onActivityCreated
 * once the view is inflated.
 */
package com.garlavo.ahl.library.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garlavo.ahl.R;
import com.garlavo.ahl.library.base.BaseAHLActivity;
import com.garlavo.ahl.library.base.BaseActionBarActivity;
import com.garlavo.ahl.library.bean.CustomData;
import com.garlavo.ahl.library.bean.dl.Team;
import com.garlavo.ahl.library.interfaces.OnTeamItemClick;
import com.garlavo.ahl.library.interfaces.SupportSellected;
import com.garlavo.ahl.library.util.DeviceTypeHelper;
import com.garlavo.ahl.library.util.TeamUtil;

import java.util.ArrayList;
import java.util.List;

public class TeamSelectFragment extends DialogFragment {

    private FavoriteTeamAdapter mTeamAdapter;

    private int                 mSelectType;

    private ListView            mTeamsListView;

    /**
     * Flat team array as passed to setTeams. It may be null, and then the list holds only the all
     * row. Team index i lands in list row i/2 + 1, because row 0 is the all row.
     */
    private SupportSellected[]  mTeams;

    /**
     * Receives the SupportSellected of a tapped cell, and the all row reports a Team whose id is
     * the empty string. It may be null, and then clicks do nothing.
     */
    private OnTeamItemClick     mOnTeamItemClickListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The second setStyle call replaces the style set here, so only STYLE_NO_FRAME takes
        // effect.
        setStyle(STYLE_NO_TITLE, 0);
        setStyle(STYLE_NO_FRAME, 0);
    }

    public void setOnTeamItemClickListener(OnTeamItemClick onTeamItemClickListener) {
        mOnTeamItemClickListener = onTeamItemClickListener;
    }

    /**
     * The listener is kept only in a field; nothing is put in the arguments bundle.
     */
    public static TeamSelectFragment newInstance(OnTeamItemClick onTeamItemClickListener) {
        TeamSelectFragment fragment = new TeamSelectFragment();
        fragment.setOnTeamItemClickListener(onTeamItemClickListener);
        return fragment;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        // Both layouts must contain a ListView with id team_list, because initComponent looks it
        // up.
        if(DeviceTypeHelper.isPhone(getResources())){
            view = inflater.inflate(R.layout.popup_window_team_list_phone, container, false);
        }else{
            view = inflater.inflate(R.layout.popup_window_team_list_tablet, container, false);
        }
        return view;
    }

    public void onResume() {
        super.onResume();
        // An empty stored id means the all row. A null id means nothing is stored, so the list is
        // left where it is.
        String currentTeamId = CustomData.getCurrentInstance().getCurrentTeamId(getActivity());
        if (currentTeamId != null) {
            if (currentTeamId.equalsIgnoreCase("")) {
                mTeamsListView.setSelection(0);
            } else if (mTeams != null) {
                // The loop has no break, so if several ids match, the last match decides the row
                // that is scrolled to. Worked numbers: i=2 and i=3 both select row 2.
                for (int i = 0; i < mTeams.length; i++) {
                    if (currentTeamId.equalsIgnoreCase(mTeams[i].getId())) {
                        // Both branches give floor(i/2) + 1. Teams 0 and 1 both map to row 1, one
                        // past the all row.
                        if (i % 2 == 0) {
                            mTeamsListView.setSelection(i/2 + 1);
                        }else{
                            mTeamsListView.setSelection((i+1)/2);
                        }

                    }
                }
            }
        }
    }

    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs here because it needs getView() and the dialog's window, and both exist once
        // onCreateView has returned.
        initComponent();
    }

    public SupportSellected[] getTeams() {
        return mTeams;
    }

    /**
     * Before initComponent the adapter is null, so the array is only stored and gets paired when
     * the adapter is built. After that the rows are rebuilt and notifyDataSetChanged runs, which
     * also calls reSetFavTeam and may clear the stored id.
     */
    public void setTeams(SupportSellected[] teams) {
        mTeams = teams;
        if (mTeamAdapter != null) {
            mTeamAdapter.theTeams = getTeamsList();
            mTeamAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Caches one row's views: a left cell, a right cell and a full-width all cell that getView
     * shows only on row 0.
     */
    private class TeamViewHolder {
        public LinearLayout container;
        public View         containerLeft;
        public View         containerRight;
        public ImageView    teamLogoLeft;
        public TextView     teamNameLeft;
        public View         divider;
        public ImageView    teamLogoRight;
        public TextView     teamNameRight;
        public View         teamNameAllContainer;

        public TeamViewHolder(View convertView) {
            container = (LinearLayout) convertView.findViewById(R.id.favorite_item_container);
            containerLeft = convertView.findViewById(R.id.favorite_team_logo_Left_container);
            containerRight = convertView.findViewById(R.id.favorite_team_logo_Right_container);
            teamLogoLeft = (ImageView) convertView.findViewById(R.id.favorite_team_logo_L);
            teamNameLeft = (TextView) convertView.findViewById(R.id.favorite_team_name_L);
            divider = convertView.findViewById(R.id.favorite_team_divider);
            teamLogoRight = (ImageView) convertView.findViewById(R.id.favorite_team_logo_R);
            teamNameRight = (TextView) convertView.findViewById(R.id.favorite_team_name_R);
            teamNameAllContainer = convertView.findViewById(R.id.favorite_team_logo_name_all_container);
        }

        /**
         * type is not read. size is the adapter's row count, and it includes the all row.
         */
        public void refreshTeam(BaseAHLActivity activity, SupportSellectHolder team, int type, int size) {
            if (team.getTeamLeft() != null) {
                teamNameLeft.setText( team.getTeamLeft().getCity());
                // A null id hides the logo. getView has already made logos visible on rows after
                // the first, so a recycled row starts from a visible logo.
                if (team.getTeamLeft().getId()==null){
                    teamLogoLeft.setVisibility(View.GONE);
                }else{
                    TeamUtil.loadTeamLogoByAbbr(activity, team.getTeamLeft(), teamLogoLeft);
                }
                // Highlights this cell when its id equals the stored id, or when both are null or
                // blank.
                setSelected(containerLeft, isSelected(team.getTeamLeft().getId(), container.getContext()));
            } else {
                teamNameLeft.setText("");
                teamLogoLeft.setImageBitmap(null);
                teamLogoLeft.setImageDrawable(null);
            }
            if (team.getTeamRight() != null) {
                teamNameRight.setText( team.getTeamRight().getCity());
                if (team.getTeamRight().getId()==null){
                    teamLogoRight.setVisibility(View.GONE);
                }else{
                    TeamUtil.loadTeamLogoByAbbr(activity, team.getTeamRight(), teamLogoRight);
                }
                setSelected(containerRight, isSelected(team.getTeamRight().getId(), container.getContext()));
            } else {
                // The right team is absent only in the last row when the team count is odd. Text
                // and image are cleared so a recycled row shows nothing of its earlier team.
                teamNameRight.setText("");
                teamLogoRight.setImageBitmap(null);
                teamLogoRight.setImageDrawable(null);
            }

            // A size of 1 or less means no teams were given and only the all row exists, so the
            // stored id is cleared and the whole row is highlighted.
            if (size <= 1) {
                CustomData.getCurrentInstance().setCurrentTeamId(getActivity(), null);
                setSelected(container, true);
            } else {
                // The all cell's highlight follows the row's left id. On row 0 that id is empty,
                // so the cell lights when the stored id is null or blank. On later rows getView
                // hides this container.
                setSelected(teamNameAllContainer, isSelected(team.getTeamLeft().getId(), container.getContext()));
            }
        }

    }

    private void initComponent() {
        mTeamsListView = (ListView) getView().findViewById(R.id.team_list);
        // The adapter receives the pair list built at this moment. A later setTeams rebuilds the
        // pair list for this adapter and calls notifyDataSetChanged.
        mTeamAdapter = new FavoriteTeamAdapter(getTeamsList());
        mTeamsListView.setAdapter(mTeamAdapter);
        if(DeviceTypeHelper.isPhone(getActivity())){
            Window window = getDialog().getWindow();
            // The activity must be a BaseActionBarActivity with a support action bar, or this cast
            // or call fails.
            int headViewHeight = ((BaseActionBarActivity) getActivity()).getSupportActionBar().getHeight();
            View view = getActivity().getWindow().findViewById(android.R.id.content);
            int screenWidth = view.getWidth();
            // The phone dialog covers the content area below the action bar. With a 1080x1920
            // content view and a 168-pixel bar, the window is 1080x1752 and shifted down by 168.
            int screenHeight = view.getHeight() - headViewHeight;
            window.setLayout(screenWidth, screenHeight);
            window.setGravity(Gravity.CENTER);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.x = 0;
            lp.y = headViewHeight;
            window.setAttributes(lp);
            getDialog().setCanceledOnTouchOutside(true);

        }else{
            // The tablet dialog has fixed dimension sizes and hangs from the top-right corner.
            // Because of the RIGHT gravity, lp.x places it 66 pixels in from the right edge, and
            // lp.y puts it just below the action bar.
            int width = getResources().getDimensionPixelSize(R.dimen.menu_teamslist_fram_width);
            int height = getResources().getDimensionPixelSize(R.dimen.menu_teamslist_fram_height);
            Window window = getDialog().getWindow();
            window.setLayout(width, height);
            window.setGravity(Gravity.TOP | Gravity.RIGHT);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.x = 66;
            lp.y = ((BaseActionBarActivity) getActivity()).getSupportActionBar().getHeight();
            window.setAttributes(lp);
            getDialog().setCanceledOnTouchOutside(true);
        }
    }

    /**
     * Builds the all row, then takes teams two at a time, and an odd last team gets a row to
     * itself with a null right side. For 5 teams the rows are all, (0,1), (2,3), (4,null), so the
     * count is 1 + ceil(n/2).
     */
    private ArrayList<SupportSellectHolder> getTeamsList() {
        SupportSellected[] teams = getTeams();
        ArrayList<SupportSellectHolder> teamsList = new ArrayList<>();
        teamsList.add(getItemAll());
        if (teams!=null) {
            if (teams.length % 2 == 0) {
                for (int i = 0; i < teams.length; ++i) {
                    // The ++i inside the call plus the loop's ++i move two teams per row, and the
                    // even length keeps teams[++i] in range.
                    teamsList.add(new SupportSellectHolder(teams[i], teams[++i]));
                }
            } else {
                // The bound length - 1 stops pairing before the last team, which is added alone
                // below. With one team this loop does not run.
                for (int i = 0; i < teams.length - 1; ++i) {
                    teamsList.add(new SupportSellectHolder(teams[i], teams[++i]));
                }
                teamsList.add(new SupportSellectHolder(teams[teams.length-1],null));
            }
        }
        return teamsList;
    }

    /**
     * Both sides are Teams with an empty id and name. isSelected matches that empty id against a
     * null or blank stored id, and the all click reports it.
     */
    private SupportSellectHolder getItemAll(){
        Team teamL = new Team();
        teamL.setId("");
        teamL.setName("");
        Team teamR = new Team();
        teamR.setId("");
        teamR.setName("");
        SupportSellectHolder nameAll = new TeamSelectFragment.SupportSellectHolder(teamL, teamR);
        return nameAll;
    }

    /**
     * Pair of teams shown in one list row. getTeamsList always sets the left side, and the right
     * side is null only for an odd last team.
     */
    private class SupportSellectHolder{
        private SupportSellected teamLeft;
        private SupportSellected teamRight;
        public SupportSellectHolder(SupportSellected Left, SupportSellected Right){
            teamLeft = Left;
            teamRight = Right;
        }
        public SupportSellected getTeamLeft(){
            return teamLeft;
        }
        public SupportSellected getTeamRight(){
            return teamRight;
        }
    }

    private class FavoriteTeamAdapter extends BaseAdapter {
        /**
         * setTeams replaces this list directly and then calls notifyDataSetChanged.
         */
        private ArrayList<SupportSellectHolder> theTeams;

        public FavoriteTeamAdapter(ArrayList<SupportSellectHolder>  teams) {
            theTeams = teams;
            reSetFavTeam(theTeams);
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            reSetFavTeam(theTeams);
        }

        public int getCount() {
            return theTeams != null ? theTeams.size() : 0;
        }

        @Override
        public SupportSellectHolder getItem(int index) {
            return theTeams.get(index);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            TeamViewHolder holder;
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.item_favorite_team, parent, false);
                holder = new TeamViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (TeamViewHolder) convertView.getTag();
            }
            final int currentPosition = position;
            holder.teamNameAllContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Always reports row 0's left Team, whatever row this view shows.
                    SupportSellected  team = getItem(0).getTeamLeft();
                    if (mOnTeamItemClickListener != null) {
                        mOnTeamItemClickListener.onItemClick(team);
                    }
                }
            });
            holder.containerLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SupportSellected team = getItem(currentPosition).getTeamLeft();
                    if (mOnTeamItemClickListener != null) {
                        mOnTeamItemClickListener.onItemClick(team);
                    }
                }
            });
            holder.containerRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                     SupportSellected team = getItem(currentPosition).getTeamRight();
                    if (mOnTeamItemClickListener != null) {
                        mOnTeamItemClickListener.onItemClick(team);
                    }
                }
            });
            // Row 0 shows only the all cell. Other rows restore the logos and divider that a
            // recycled row-0 view may have hidden. This must come before refreshTeam, which may
            // hide a logo again for a null id.
            if (position==0) {
                holder.teamNameAllContainer.setVisibility(View.VISIBLE);
                holder.teamLogoLeft.setVisibility(View.GONE);
                holder.teamLogoRight.setVisibility(View.GONE);
                holder.divider.setVisibility(View.GONE);
            } else {
                holder.teamNameAllContainer.setVisibility(View.GONE);
                holder.teamLogoLeft.setVisibility(View.VISIBLE);
                holder.teamLogoRight.setVisibility(View.VISIBLE);
                holder.divider.setVisibility(View.VISIBLE);
            }
            holder.refreshTeam((BaseAHLActivity)getActivity(), getItem(position), mSelectType, getCount());
            return convertView;
        }
    }

    /**
     * A null view is ignored. Selected cells take the theme colour, and others get the state
     * drawable background.
     */
    private void setSelected(View view, boolean isSelected) {
        if (view != null) {
            if (isSelected) {
                view.setBackgroundColor(getActivity().getResources().getColor(R.color.theme_comp_color));
            } else {
                view.setBackgroundResource(R.drawable.popup_window_settings_bg_state);
            }
        }
    }

    /**
     * Clears the stored id when no row contains it. Row 0 holds empty ids, so a null or blank
     * stored id always matches row 0 and is kept.
     */
    private void reSetFavTeam(List<SupportSellectHolder> teams) {
        boolean isNoOneMatchs = true;
        if (teams != null) {
            int size = teams.size();
            if (size > 0) {
                for (int i = 0; i < size; ++i) {
                    SupportSellected teamL =  teams.get(i).getTeamLeft();
                    SupportSellected teamR = teams.get(i).getTeamRight();
                    // The right side is checked before the left, and either match ends the scan.
                    if (teamR != null && isSelected(teamR.getId(), getActivity())) {
                        isNoOneMatchs = false;
                        break;
                    }
                    if (teamL != null && isSelected(teamL.getId(), getActivity())) {
                        isNoOneMatchs = false;
                        break;
                    }
                }
            }
        }

        if (isNoOneMatchs) {
            // The clear needs at least one team row whose left side is a Team. With no team rows
            // nothing changes here, and refreshTeam handles that case.
            if (teams.size()>1 && teams.get(1).getTeamLeft() instanceof Team) {
                CustomData.getCurrentInstance().setCurrentTeamId(getActivity(), null);
            }
        }
    }

    private boolean isSelected(String id, Context context) {
        String favTeam = CustomData.getCurrentInstance().getCurrentTeamId(context);
        // Because && binds tighter than ||, this is true when the stored id equals id exactly, or
        // when both are null or blank. Stored null with id "" gives true, and stored "7" with id
        // "7" gives true. Unlike onResume, the comparison is case-sensitive.
        return favTeam != null && favTeam.equals(id) || (id == null || id.trim().length() <= 0) && (favTeam == null || favTeam.trim().length() <= 0);
    }

}
