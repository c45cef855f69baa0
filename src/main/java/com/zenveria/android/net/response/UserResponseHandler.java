/*
 * Parses user lists from the API into User objects, each with its services and activation methods.
 * loadUser and loadUsers reset state and run the connection helper's parseWithRetry with this
 * handler. startElement builds the tree of users, services and activation methods, using
 * currentUser and currentService as the parents. endElement clears each parent when its element
 * closes. loadUser requires an ok response with exactly one user and otherwise throws with the
 * error message that was parsed.
 */
package com.zenveria.android.net.response;

import com.zenveria.android.Zenveria;
import com.zenveria.android.analytics.Logger;
import com.zenveria.android.errors.ErrorMessageException;
import com.zenveria.android.net.ApiUrlBuilder;
import com.zenveria.android.pieces.ActivationMethod;
import com.zenveria.android.pieces.User;
import com.zenveria.android.pieces.UserService;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class UserResponseHandler extends DefaultHandler {

    private static final Logger log = Logger.createNamed(UserResponseHandler.class.getSimpleName());

    private final ArrayList<User> users = new ArrayList<User>();
    private User currentUser;
    private UserService currentService;
    private boolean responseOk;
    private String errorMessage;
    /**
     * Passed to every User that is built. It starts as the slug given to loadUser and is
     * overwritten by any contentSource element, so users after that element get its slug.
     */
    private String contentSourceSlug;

    public User loadUser(ApiUrlBuilder apiUrl, String contentSourceSlug) throws ErrorMessageException {
        this.contentSourceSlug = contentSourceSlug;
        // Reset before parsing so that the outcome below reflects only this request.
        responseOk = false;
        users.clear();
        // Every exception is logged and swallowed, and the result is decided below from the state
        // that was collected.
        try {
            Zenveria.getConnectionHelper().parseWithRetry(apiUrl, this, 2, true);
        } catch (FileNotFoundException e) {
            log.logException(e);
        } catch (IOException e) {
            log.logException(e);
        } catch (Exception e) {
            log.logException(e);
        }
        // Zero users or two or more users both lead to the exception. For example, a reply with
        // two user elements throws even though it was ok.
        if (responseOk && users.size() == 1) {
            return users.get(0);
        }
        // Carries the message of the last err element parsed before an ok response, if there was
        // one.
        throw new ErrorMessageException(errorMessage);
    }

    public ArrayList<User> loadUsers(ApiUrlBuilder apiUrl) {
        // Returns whatever users were collected, even after a failure partway through. The same
        // list object is cleared again by the next load.
        users.clear();
        try {
            Zenveria.getConnectionHelper().parseWithRetry(apiUrl, this, 3);
        } catch (FileNotFoundException e) {
            log.logException(e);
        } catch (IOException e) {
            log.logException(e);
        } catch (Exception e) {
            log.logException(e);
        }
        return users;
    }


    @Override
    public void endElement(String uri, String localName, String qName) {
        // Clearing the parents means a service or activationMethod outside its enclosing element
        // is logged instead of attached.
        if ("user".equals(localName)) {
            currentUser = null;
        } else if ("service".equals(localName)) {
            currentService = null;
        }
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        if (localName.equals("response")) {
            if (attributes.getValue("status").equals("ok")) {
                responseOk = true;
            }
        } else if (localName.equals("mfuser") || localName.equals("user")) {
            if (responseOk) {
                currentUser = User.fromXml(contentSourceSlug, attributes);
                users.add(currentUser);
            }
        } else if (localName.equals("contentSource")) {
            contentSourceSlug = attributes.getValue("slug");
        } else if ("service".equals(localName)) {
            // A service is attached only inside an open user element. Otherwise it is dropped with
            // a debug log.
            if (currentUser != null) {
                currentService = UserService.fromXml(attributes);
                currentUser.addService(currentService);
            } else {
                log.logDebug("user == null");
            }
        } else if ("activationMethod".equals(localName)) {
            if (currentService != null) {
                ActivationMethod am = ActivationMethod.fromAttributes(attributes);
                currentService.addActivationMethod(am);
            } else {
                log.logDebug("service == null");
            }
        } else if (!responseOk && localName.equals("err")) {
            errorMessage = attributes.getValue("message");
            log.logDebug("Bounding failed code " + attributes.getValue("code") + " message " + errorMessage);
        }
    }
}
