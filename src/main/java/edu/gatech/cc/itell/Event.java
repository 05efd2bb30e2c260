/*
 * Holds one story event's text, its setting and a characters array, each null until set; the array
 * is stored and returned as given.
 */
package edu.gatech.cc.itell;

public class Event {
	private String event = null;
	private String setting = null;
	private String[] characters = null;
	
	
	public String[] getCharacters() {
    return characters;
  }
  public void setCharacters(String[] characters) {
    this.characters = characters;
  }
  public String getEvent() {
    return event;
  }
  public void setEvent(String event) {
    this.event = event;
  }
  public String getSetting() {
    return setting;
  }
  public void setSetting(String setting) {
    this.setting = setting;
  }
}
