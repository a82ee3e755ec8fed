/*
 * Plain holder for the current profile, product interface and login information. Each field is
 * null until its setter runs, and no setter checks its argument.
 */
package com.obterel.javaclient;

public class ClientState {
	private ProductProfile config;
	private ProductInterface handler;
	private LoginInfo context;

	public ProductProfile getConfig() {
		return config;
	}

	public void setConfig(ProductProfile config) {
		this.config = config;
	}

	public LoginInfo getContext() {
		return context;
	}

	public void setContext(LoginInfo context) {
		this.context = context;
	}

	public ProductInterface getHandler() {
		return handler;
	}

	public void setHandler(ProductInterface handler) {
		this.handler = handler;
	}

}
