package fr099y.lib.tools;

//This will be the handler for the post execution
public interface DataLoaderListener
{
	//This will be abstract so will
	//have to be overwritten
	public abstract void onPostExecuted(String temp);
}
