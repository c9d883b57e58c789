/*
 * Holds three lists, trip types plus medical and non-medical reasons, each starting empty, in a
 * Java-serializable object.
 */
package com.cylevel.francesmember.model.responseParam

import java.io.Serializable

class Data : Serializable {

    var objLstTripTypes = ArrayList<ObjLstTripTypes>()
    var objLstNonMedicalReasons = ArrayList<ObjLstNonMedicalReasons>()
    var objLstMedicalReasons = ArrayList<ObjLstMedicalReasons>()


}
