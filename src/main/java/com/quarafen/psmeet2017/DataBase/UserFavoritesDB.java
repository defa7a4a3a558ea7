package com.quarafen.psmeet2017.DataBase;

import com.orm.SugarRecord;
import com.orm.dsl.Column;

/** A user's favourite (of a sponsor, when favoritable_type is "Sponsor"); deleted is "true" or "false". */
public class UserFavoritesDB extends SugarRecord {
    @Column(name = "favoritable_type")
    public String favoritable_type;
    @Column(name = "favoritable_id")
    public String favoritable_id;
    @Column(name = "invitee_id")
    public String invitee_id;
    public String deleted;
}
