/*
 * Binds the generic Dao base to MyDeal records, adding nothing of its own.
 */
package com.dravoria.android.grocery.deal.persistence;

import com.dravoria.android.grocery.base.persistence.database.Dao;
import com.dravoria.android.grocery.deal.MyDeal;

public class MyDealDao extends Dao<MyDeal> {

}
