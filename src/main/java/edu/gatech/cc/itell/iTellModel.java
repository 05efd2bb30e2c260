/*
 * Holds the state of the story-and-music process as plain fields behind getters and setters:
 * response arrays per category, index arrays for plot and audience responses, the StoryPlan, the
 * story text, a Vector of associations, the current step number, the file name, the working
 * directory and the background music path. Arrays, the plan and the Vector are stored and returned
 * by reference, so every holder shares and can change the same objects.
 */
package edu.gatech.cc.itell;

import java.util.Vector;

public class iTellModel {

	// responses for music
	private String[][] charResponses = null;
	private String[] plotResponses = null;
	/**
	 * Has no initializer, so it is null until setPlotRespNdxs is called, the same as the fields
	 * set explicitly to null.
	 */
	private int[] plotRespNdxs;
	private String[][] settingResponses = null;
	private String[][] tmperiodResponses;
	private String[] focusResponses = null;
	private String[] audResponses = null;
	private int[] audRespNdxs;
	
	// object that contains the event, setting, and characters
	private StoryPlan plan = null;
	private String story = null;
	
	// piece of music and story association
	private Vector associations; 
	
	// current step in the process
	private int currentStep;
	
	// file where the music is stored
	private String fileName;
	
	// current directory where the file resides
	private String workDir;
	
	// if a background music was chosen
	private String bgMusicPath = null;
	
	/**
	 * associations is the only field created here, so getAssociations returns an empty Vector
	 * rather than null until setAssociations replaces it. currentStep starts at 0.
	 */
	public iTellModel() {
		associations = new Vector();
	}
	
	public String[][] getCharResponses() {
		return charResponses;
	}
	public void setCharResponses(String[][] resp) {
		charResponses = resp;
	}
	public String[] getPlotResponses() {
		return plotResponses;
	}
	public int[] getPlotRespNdxs() {
		return plotRespNdxs;
	}
	public void setPlotRespNdxs(int[] plotRespNdxs) {
		this.plotRespNdxs = plotRespNdxs;
	}
	
	public int getCurrentStep() {
		return currentStep;
	}
	public void setCurrentStep(int currentStep) {
		this.currentStep = currentStep;
	}
	public Vector getAssociations() {
		return associations;
	}
	/**
	 * Replaces the shared Vector outright, so callers holding the old one no longer see changes,
	 * and passing null makes later getAssociations calls return null.
	 */
	public void setAssociations(Vector associations) {
		this.associations = associations;
	}
	public void setPlotResponses(String[] resp) {
		plotResponses = resp;
	}
	public String[][] getSettingResponses() {
		return settingResponses;
	}
	public void setSettingResponses(String[][] resp) {
		settingResponses = resp;
	}
	public String[] getFocusResponses() {
		return focusResponses;
	}
	public void setFocusResponses(String[] resp) {
		focusResponses = resp;
	}
	public String[] getAudResponses() {
		return audResponses;
	}
	public void setAudResponses(String[] resp) {
		audResponses = resp;
	}
	public int[] getAudRespNdxs() {
		return audRespNdxs;
	}
	public void setAudRespNdxs(int[] audRespNdxs) {
		this.audRespNdxs = audRespNdxs;
	}
	
	public String[][] getTmperiodResponses() {
		return tmperiodResponses;
	}
	public void setTmperiodResponses(String[][] tmperiodResponses) {
		this.tmperiodResponses = tmperiodResponses;
	}
	public StoryPlan getPlan() {
		return plan;
	}
	public void setPlan(StoryPlan plan) {
		this.plan = plan;
	}
	public String getStory() {
		return story;
	}
	public void setStory(String story) {
		this.story = story;
	}
	public String getFileName() {
		return fileName;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	public String getWorkDir() {
		return workDir;
	}
	public void setWorkDir(String workDir) {
		this.workDir = workDir;
	}
	public String getBgMusicPath() {
		return bgMusicPath;
	}
	/**
	 * A null path means no background music was chosen, the same as the field's starting value.
	 */
	public void setBgMusicPath(String bgMusicPath) {
		this.bgMusicPath = bgMusicPath;
	}
}
