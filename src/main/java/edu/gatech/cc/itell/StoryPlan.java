/*
 * Holds a fixed-length array of Event records, each with an event text, a setting and character
 * names, which are filled by index and printed as a plan.
 */
package edu.gatech.cc.itell;

public class StoryPlan {
    private Event[] events;

    /**
     * With this constructor, events stays null, so addEvent and printPlan throw
     * NullPointerException until setEvents supplies an array.
     */
    public StoryPlan() {
	events = null;
    }

    public StoryPlan(int numevents) {
	events = new Event[numevents];
	for(int i=0; i<events.length; i++) {
	    events[i] = new Event();
	}
    }

    /**
     * ndx must lie in 0 to numevents-1, or the array access throws.
     */
    public void addEvent(String evt, String s, String[] chars, int ndx) {
	events[ndx].setEvent(evt);
	events[ndx].setSetting(s);
	System.out.println(chars);
	events[ndx].setCharacters(chars);
    }

    public void printPlan() {
	System.out.println("=========Story Plan=======");
	for(int i=0; i<events.length; i++) {
	    System.out.println("Event "+i+": "+events[i].getEvent());
	    System.out.println("Setting "+i+": "+events[i].getSetting());
	    String[] c = events[i].getCharacters();
	    for(int j=0; j<c.length; j++) {
		System.out.println("Character "+i+"."+j+": "+c[j]);
	    }
	    System.out.println("---------------");
	}
    }

    public Event[] getEvents() {
	return events;
    }

    public void setEvents(Event[] events) {
	this.events = events;
    }
}
