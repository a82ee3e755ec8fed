/*
 * Callback that receives setting values keyed by a variable index, as text, caption/note pairs,
 * integers or a VideoViewController, with set and show variants; SettingsRegistry.notifySetting
 * routes messages to showText.
 */
package aten.Setting;

/**
 * Receives values for indexed setting variables.
 */
public interface SettingListener
{
	void setValueWithText(int varIndex, int index, String value);
	
	void setText(int varIndex, String value);
	void showText(int varIndex, String value);
	
	void setNumber(int varIndex, int value);
	void setVideoView(int varIndex, VideoViewController value);
	
	void setTextPair(int varIndex, String caption, String note);
	void showTextPair(int varIndex, String caption, String note);
	
	void setIntValue(int varIndex, int value);
	void showIntValue(int varIndex, int value);
	
	void sendIntCommand(int varIndex, int value);
}
