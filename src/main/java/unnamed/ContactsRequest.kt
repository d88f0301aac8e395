/*
 * Fetches the contact list through the repository's remote source, without parameters.
 */
package unnamed

suspend fun contactsRequest(vm: BooksViewModel) =
    vm.repository.remoteSource.getContacts()
