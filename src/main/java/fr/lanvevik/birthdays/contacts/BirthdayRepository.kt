package fr.lanvevik.birthdays.contacts

import fr.lanvevik.birthday.model.Birthday
import fr.lanvevik.birthday.model.Contact
import rx.Observable

/**
 * Results are emitted as a whole list, already filtered by birthday and sorted by contact.
 */
interface BirthdayRepository {

    /**
     * Query for contacts with birthdays.<br>
     *
     * @param groupId Optional group to filter the results.
     * If null, any contact with a birthdays may be returned.
     * If a group is provided, only members of this group will be returned.
     * @param filter Predicate to filter the birthdays to return
     * @param sorter Sorter for the resulting contacts
     *
     * @return An observable list of contacts with birthdays
     */
    fun getBirthdays(
            groupId: Long?,
            filter: (Birthday) -> Boolean,
            sorter: (Contact, Contact) -> Int
    ): Observable<List<Contact>>

}
