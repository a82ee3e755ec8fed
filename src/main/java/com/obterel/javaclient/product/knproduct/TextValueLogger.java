/*
 * Text listener whose handler only builds the event's parameter string and does nothing with it.
 */
package com.obterel.javaclient.product.knproduct;

import java.awt.event.TextEvent;
import java.awt.event.TextListener;

final class TextValueLogger implements TextListener
{
    public void textValueChanged(TextEvent ev)
    {
      ev.paramString();
    }
  }
