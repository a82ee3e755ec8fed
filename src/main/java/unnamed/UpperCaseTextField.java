/*
 * Swing text field whose model is an UpperCaseDocument, so its content is upper-cased and capped.
 */
package unnamed;

import java.awt.Toolkit;

import javax.swing.JTextField;
import javax.swing.text.Document;

public class UpperCaseTextField extends JTextField{


    private Toolkit toolkit;
            

    //
    //
    public UpperCaseTextField(String fieldName,int columns){

        super(fieldName,columns);
        
        String CLSSTOPFLAG="CLSSTOPFLAG";

        toolkit=Toolkit.getDefaultToolkit();

    }

    //
    //
    @Override
    protected Document createDefaultModel(){
        // JTextField's constructor builds its model through this method, so even the initial text
        // passed to the constructor is upper-cased and subject to the limit.
        return new UpperCaseDocument(this);
    }
}
