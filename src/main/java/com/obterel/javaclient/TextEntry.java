package com.obterel.javaclient;

//Represents a translatable text in a component
class TextEntry {
	Object component;
   	String originalText;
   	String tooltipText;
   	int tabIndex;
   	/**
   	 * Translator that collected this entry.
   	 */
   	final TextTranslator owner;
   	
   	TextEntry( TextTranslator t ) 
   	{
		owner = t;
   	}
   	
}
