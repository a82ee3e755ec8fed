package unnamed;

import java.awt.KeyboardFocusManager;

import aten.utils.KeyDispatcher;

/**
 * A class loader used only to resolve the client class and log each class name requested.
 */
public class Test extends ClassLoader
{
	public static void main(String arg[])
	{
		KeyDispatcher dispatcher;
		dispatcher=new KeyDispatcher();
		// Registered before the client starts so keys reach the dispatcher from the first window
		// onward.
		KeyboardFocusManager.getCurrentKeyboardFocusManager( ).addKeyEventDispatcher(dispatcher);
		Test t = new Test();
		t.startClient();
	}
	public void startClient()
	{
		try
		{
			JCs9k client;
			Class clientClass;
			clientClass=loadClass("unnamed.JCs9k");
			client=(JCs9k)clientClass.newInstance();
			client.startSession(System.getProperty("unnamed.host", "10.0.0.111"), 0, 0, null);
		}catch(ClassNotFoundException ex1)
		{
			ex1.printStackTrace();
		}catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	@Override
	public Class loadClass(String className, boolean flag)
	{
		// Tries the system loader first; a miss is printed and null is returned instead of
		// throwing.
		Class retClass=null;
		System.out.println("load class "+className);
		try 
		{
			retClass=findSystemClass(className);
			if(retClass==null)
			{
				retClass=findClass(className);
			}
        }catch(ClassNotFoundException e) 
        {
			e.printStackTrace();
        }
		if(retClass!=null)
		{
			return(retClass);
		}else
		{
			System.out.println("Can't find class "+className);
			return(null);
		}
    }
}
