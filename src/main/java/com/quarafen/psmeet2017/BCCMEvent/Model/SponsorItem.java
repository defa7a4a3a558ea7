package com.quarafen.psmeet2017.BCCMEvent.Model;

import com.quarafen.psmeet2017.DataBase.SponsorDB;
import com.quarafen.psmeet2017.DataBase.UserFavoritesDB;

/** A sponsor as listed, with the user's favourite row when it is one. */
public class SponsorItem {
    public SponsorDB sponsor;
    public boolean isFav;
    public UserFavoritesDB favDB;
}
