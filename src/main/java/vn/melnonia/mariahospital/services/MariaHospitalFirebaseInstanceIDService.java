/*
 * An empty FirebaseInstanceIdService subclass with no behaviour of its own.
 */
package vn.melnonia.mariahospital.services;

import com.google.firebase.iid.FirebaseInstanceIdService;

public class MariaHospitalFirebaseInstanceIDService extends FirebaseInstanceIdService {
}
