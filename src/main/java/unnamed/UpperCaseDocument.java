/*
 * Text model that stores inserted text in upper case and stops accepting inserts once the content
 * reaches five characters.
 */
package unnamed;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class UpperCaseDocument extends PlainDocument{

    final UpperCaseTextField owner;

    protected UpperCaseDocument(UpperCaseTextField owner){
        super();
        this.owner=owner;
    }

    //
    // Inserts are ignored once the field holds five characters
    //
    @Override
    public void insertString(int offset,String str,AttributeSet attr){

	try{
	    // Only the length before the insert is checked, so a multi-character insert made below
	    // five characters is kept whole.
	    if (getLength()<5)
		super.insertString(offset,str.toUpperCase(),attr);       
	}
        catch(BadLocationException e){
	}
    }

}
