package edu.gatech.cc.itell;

/**
 * One row of the story: its text, its images as a comma-separated list of paths, and the path of
 * its voiceover. A bean, so that XMLEncoder saves it with the model.
 */
public class Association {
	private String text;
	private String visual;
	private String audio;

	public Association() {
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getVisual() {
		return visual;
	}

	public void setVisual(String visual) {
		this.visual = visual;
	}

	public String getAudio() {
		return audio;
	}

	public void setAudio(String audio) {
		this.audio = audio;
	}
}
