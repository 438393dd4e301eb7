/*
 * Stand-in for the portal's JNDI context: resolves portal:service/usermanagement/Puma to the
 * PUMA stand-in. Named in jndi.properties through java.naming.factory.url.pkgs.
 */
package com.ibm.coop.stubs.portal;

import com.ibm.coop.stubs.RealmPuma;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.NameNotFoundException;
import javax.naming.OperationNotSupportedException;
import javax.naming.spi.ObjectFactory;

public class portalURLContextFactory implements ObjectFactory {

	public static final String PUMA = "portal:service/usermanagement/Puma";

	public Object getObjectInstance(Object obj, Name name, Context nameCtx, Hashtable<?, ?> environment) {
		return Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { Context.class }, new InvocationHandler() {
			public Object invoke(Object proxy, Method method, Object[] args) throws Exception {
				if (method.getName().equals("lookup")) {
					if (PUMA.equals(String.valueOf(args[0]))) {
						return new RealmPuma();
					}
					throw new NameNotFoundException(String.valueOf(args[0]));
				}
				if (method.getName().equals("close")) {
					return null;
				}
				// Methods such as list, bind or getEnvironment fail here, though a real JNDI
				// context implements them.
				throw new OperationNotSupportedException(method.getName());
			}
		});
	}
}
