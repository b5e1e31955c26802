package com.fenlero.campus.entity;

/**
 * The three values are held as strings. Unlike the other entities this class is not Serializable,
 * so it cannot go into an Intent or Bundle as a Serializable extra.
 */
public class LevelImpl {
   private String allranknum;
   private String friendranknum;
   private String friendnum;
/**
 * @return the allranknum
 */
public String getAllranknum() {
	return allranknum;
}
/**
 * @param allranknum the allranknum to set
 */
public void setAllranknum(String allranknum) {
	this.allranknum = allranknum;
}
/**
 * @return the friendranknum
 */
public String getFriendranknum() {
	return friendranknum;
}
/**
 * @param friendranknum the friendranknum to set
 */
public void setFriendranknum(String friendranknum) {
	this.friendranknum = friendranknum;
}
/**
 * @return the friendnum
 */
public String getFriendnum() {
	return friendnum;
}
/**
 * @param friendnum the friendnum to set
 */
public void setFriendnum(String friendnum) {
	this.friendnum = friendnum;
}
}
